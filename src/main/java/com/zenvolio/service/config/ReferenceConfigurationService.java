/*
 * Stores configuration as string values in private SharedPreferences files, one file per
 * configuration id, and wires observers to those files. Defaults come from the preference XML
 * resources listed as fields of XmlResources: addMissingDefaults writes each missing defaultValue.
 * updateValues only overwrites keys that already exist, so defaults must be loaded before updates
 * can take effect. addObserver gives an observer the current map at once, then later changes
 * through a ConfigurationChangeListener; removeObserver undoes both.
 */
package com.zenvolio.service.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.zenvolio.service.FWController;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.XmlResources;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReferenceConfigurationService implements ConfigurationService,ServiceComponent {

	static final Logger log=LogManager.createLogger("config.ReferenceConfigurationService");
	private Context context;
	/**
	 * Holds at most one observer per configuration id, because addObserver removes the previous
	 * one first.
	 */
	public Map observers;
	/**
	 * Holds the ConfigurationChangeListener registered for each configuration id.
	 * SharedPreferences keeps listeners only weakly, so this map keeps them alive and lets
	 * removeObserver find the one to unregister.
	 */
	public Map listeners;
	
	public ReferenceConfigurationService(Context context){
		this.context=context;
		this.observers=new HashMap();
		this.listeners=new HashMap();
	}
	
	@Override
	public String getServiceId() {
		return ConfigurationService.class.getName();
	}

	@Override
	public void stop() {		
	}

	@Override
	public String[] getServiceDependencies() {
		return null;
	}

	@Override
	public void start(ServiceComponent[] dependencies, Context context) {
		// Replaces the constructor's context; later calls use whichever context was set last.
		this.context=context;
		
	}

	/**
	 * Writes only keys that already hold a string value different from the new one; other keys are
	 * logged and skipped. Every key and value must be a String because of the casts. Example: with
	 * a=1 stored, values {a=2, b=3} writes a=2, warns about b and returns true, while values {a=1}
	 * returns false.
	 */
	public synchronized boolean updateValues(String configId,Map values){
		Context ctx=this.context;
		SharedPreferences sharedPref=ctx.getSharedPreferences(configId,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharedPref.edit();
		boolean changed=false;
		Iterator i=values.entrySet().iterator();
		while(i.hasNext()){
			Map.Entry e=(Map.Entry)i.next();
			if((sharedPref.getString((String)e.getKey(), null)!=null)){
				if(!sharedPref.getString((String)e.getKey(), null).equals(e.getValue())){
					changed=true;
					editor.putString((String)e.getKey(), (String)e.getValue());
					log.info("Updated configuration : "+((String)e.getKey())+" => '"+((String)e.getValue())+"'");
				} else {
					log.info("Configuration for "+e.getKey()+" was up-to-date");
				}
			} else {
				log.warn("Configuration not supported by framework : '"+((String)e.getKey())+"'");
			}
		}
		editor.apply();
		editor.commit();
		return changed;
	}
	
	/**
	 * Returns null if value is not set.
	 */
	public String getValue(String configId,String key){
		SharedPreferences sharedPref=this.context.getSharedPreferences(configId,Context.MODE_PRIVATE);
		return sharedPref.getString(key,null);
	}
	
	/**
	 * Replaces any observer for the id. attachObserver then calls the new observer at once with
	 * the current values before registering the change listener.
	 */
	public synchronized void addObserver(String configId,ConfigurationObserver observer,int mode){
		removeObserver(configId);
		this.observers.put(configId,observer);
		attachObserver(configId,observer,mode);
	}
	
	public synchronized void removeObserver(String configId) {
		this.observers.remove(configId);
		ConfigurationChangeListener listener=(ConfigurationChangeListener)this.listeners.remove(configId);
		if(listener!=null){
			Context ctx=this.context;
			SharedPreferences sharedPref=ctx.getSharedPreferences(configId,Context.MODE_PRIVATE);
			sharedPref.unregisterOnSharedPreferenceChangeListener(listener);
		}
	}

	private ConfigurationObserver findObserver(String id){
		Iterator i=this.observers.keySet().iterator();
		while(i.hasNext()){
			String key=(String)i.next();
			if(id.equals(key)) return (ConfigurationObserver)this.observers.get(key);
		}
		return null;
	}
	
	/**
	 * Treats every field of XmlResources as an XML resource id and walks that file. A
	 * PreferenceGroup or PreferenceScreen tag with android:key switches to the preferences file of
	 * that name, committing the previous file's pending edits first. Each later tag whose name
	 * ends in Preference gets its android:defaultValue stored, but only if the key has no string
	 * yet. Example: a screen keyed contact that holds paramUpdateURL adds the default only when
	 * contact lacks paramUpdateURL.
	 */
	public static void addMissingDefaults(){
		try{
			Field[] xmlfiles=XmlResources.class.getFields();
			if(xmlfiles!=null){
				for(Field xmlfile : xmlfiles){
					log.info("Parsing configuration file : "+xmlfile.getName());
					Context context=FWController.getInstance().getApplicationContext();
					XmlResourceParser parser=null;
					try{
						// Fields whose getInt throws IllegalArgumentException are skipped.
						parser=context.getResources().getXml(xmlfile.getInt(null));
					} catch(IllegalArgumentException iae){
						continue;
					}
					try{
						int eventType=parser.getEventType();
						SharedPreferences sharedPref=null;
						SharedPreferences.Editor editor=null;
						boolean changes=false;
						while(eventType!=XmlPullParser.END_DOCUMENT){
						    if(eventType==XmlPullParser.START_TAG){
						    	if("PreferenceGroup".equals(parser.getName()) || "PreferenceScreen".equals(parser.getName())){
						    		String configId=parser.getAttributeValue("http://schemas.android.com/apk/res/android","key");
						    		if(configId!=null){
						    			log.info("Verifying configurations of : "+configId);
						    			if(changes) editor.commit();
						    			changes=false;
						    			sharedPref=context.getSharedPreferences(configId,Context.MODE_PRIVATE);
						    			editor=sharedPref.edit();
						    		}
						    	} else {
						    		// Tags before the first keyed group or screen are ignored,
						    		// because no preferences file is chosen yet.
						    		if(sharedPref!=null && (parser.getName()!=null && parser.getName().endsWith("Preference"))){
						    			String key=parser.getAttributeValue("http://schemas.android.com/apk/res/android","key");
						    			if(sharedPref.getString(key,null)==null && editor!=null){
						    				String defaultVal=parser.getAttributeValue("http://schemas.android.com/apk/res/android","defaultValue");
						    				editor.putString(key,defaultVal);
						    				changes=true;
						    				log.info("Added configuration : "+key+" => '"+defaultVal+"'");
						    			}
						    		}
						    	}
						    }					    
						    eventType=parser.next();
						}
						// Commits the last group of the file; each earlier group was committed
						// when the next one began.
						if(changes) editor.commit();
					}catch(XmlPullParserException e){ 
						log.error("XmlPullParserException caught",e);
					}catch(IOException e){
						log.error("IOException caught",e);
					}catch(Exception e){
						log.error("Exception caught",e);
					}finally{
						parser.close();
					}
				}
			}
		} catch(Exception e){
			log.error("Exception when initialising shared preferences",e);
		}
	}
	
	/**
	 * Runs the same XML walk as addMissingDefaults but empties every keyed group or screen file.
	 * Any exception ends the walk over the remaining resources and is only logged.
	 */
	public void clearAll(){
		log.debug("Clear all configurations");
		try{
			Field[] xmlfiles=XmlResources.class.getFields();
			if(xmlfiles!=null){
				for(Field xmlfile : xmlfiles){
					XmlResourceParser parser=this.context.getResources().getXml(xmlfile.getInt(null));
					try{
					int eventType=parser.getEventType();
					while(eventType!=XmlPullParser.END_DOCUMENT){
					    if(eventType==XmlPullParser.START_TAG){
					    	if("PreferenceGroup".equals(parser.getName()) || "PreferenceScreen".equals(parser.getName())){
					    		String configId=parser.getAttributeValue("http://schemas.android.com/apk/res/android","key");
					    		if(configId!=null) clearConfigurations(configId);
					    	}
					    }					    
					    eventType=parser.next();
					}
					}finally{
						parser.close();
					}
				}
			}
			log.debug("Clear all configurations done");
		} catch(Exception e){
			log.error("Exception when clearing all configurations",e);
		}
	}
	
	public void clearConfigurations(String configId){
		log.debug("Clearing configurations for : "+configId);
		this.context.getSharedPreferences(configId,Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	/**
	 * The first call runs on the caller's thread, and its exceptions are logged so that
	 * registration still happens. Every later change reaches the observer through the listener.
	 */
	private void attachObserver(String configId,ConfigurationObserver observer,int mode){
		SharedPreferences sharedPref=this.context.getSharedPreferences(configId,Context.MODE_PRIVATE);
		try{
			Map values=sharedPref.getAll();
			observer.configurationUpdated(values);
		} catch(Exception e){
			log.error("Unhandled exception in configuration observer : "+configId,e);
		}
		ConfigurationChangeListener listener=new ConfigurationChangeListener(this,observer);
		this.listeners.put(configId,listener);
		sharedPref.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public String getServiceConfigurationId() {
		return null;
	}

	@Override
	public int getServiceConfigurationResourceId() {
		return -1;
	}
}

/*
 * Builds a settings screen with one header per PreferenceScreen found in the XML resources listed
 * as fields of XmlResources. Each header opens a ParametersFragment, given that resource id and
 * the screen's key, and only that fragment class is accepted.
 */
package com.zenvolio.service.config.views;

import android.app.ActionBar;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zenvolio.service.R;
import com.zenvolio.service.XmlResources;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParametersActivity extends PreferenceActivity {

	private static final Logger log=LogManager.createLogger("config.views.SettingsActivity");


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the title on the action bar, when there is one, before the superclass creates the
		// activity.
		ActionBar bar=getActionBar();
		if(bar!=null){
			bar.setTitle(R.string.settingsParameters);
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override  
	public void onBuildHeaders(List<Header> target) {
		List<Header> list=target;
		// A null target falls back to a local list, so the walk still runs without failing.
		if(list==null) list=new ArrayList<PreferenceActivity.Header>();
		try{
			Field[] xmlfields=XmlResources.class.getFields();
			if(xmlfields!=null){
				for(Field xmlfield : xmlfields){
					XmlResourceParser parser=null;
					try{
						// Fields whose getInt throws IllegalArgumentException are skipped.
						parser=getApplicationContext().getResources().getXml(xmlfield.getInt(null));
					} catch(java.lang.IllegalArgumentException iae){
						continue;
					}
					try{
						int eventType=parser.getEventType();
						while(eventType!=XmlPullParser.END_DOCUMENT){
						    if(eventType==XmlPullParser.START_TAG){
						    	// Only PreferenceScreen tags create headers. A file with two
						    	// screens gives two headers that share the resource id and differ
						    	// by title and serviceId.
						    	if("PreferenceScreen".equals(parser.getName())){
									String serviceId=parser.getAttributeValue("http://schemas.android.com/apk/res/android","key");
									Header header=new Header();
									header.id=xmlfield.getInt(null);
									header.title=serviceId;
									header.fragment=ParametersFragment.class.getName();
									Bundle vars=new Bundle();
									vars.putInt("resId",xmlfield.getInt(null));
									vars.putString("serviceId",serviceId);
									header.fragmentArguments=vars;
									list.add(header);
						    	}						    	
						    }					    
						    eventType=parser.next();
						}
					}catch(XmlPullParserException e){ 
						log.error("XmlPullParserException caught",e);
					}catch(Exception e){
						log.error("Exception caught",e);
					}finally{
						parser.close();
					}
				}
				
			
			}
		} catch(Exception e){
			log.error("Exception when preparing preference headers",e);
		}
	}
	
	@Override 
	protected boolean isValidFragment(String fragmentName) {
		// PreferenceActivity checks each fragment named in a header against this method. Returning
		// true only for ParametersFragment blocks any other fragment class from loading.
		return ParametersFragment.class.getName().equals(fragmentName);
	}
}

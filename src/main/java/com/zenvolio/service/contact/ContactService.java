/*
 * Serves companies and contacts from the PersistenceStore under the companies and contacts keys
 * and runs the addressee selection flow. startSelection records a listener and an attachment type
 * and opens ContactManager. The lookup methods then filter by that type, and selectCompany,
 * selectContact or notifyCancelled end the flow by calling the listener. Data arrives either from
 * a remote JSON source or, without an external source, through contact list-update events. start
 * reads the source flag once, so configurationUpdated must run before start for the flag to apply.
 */
package com.zenvolio.service.contact;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.contact.parser.CompanyParser;
import com.zenvolio.service.contact.parser.ContactParser;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.ConfigurationListUpdateEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.Company;
import com.zenvolio.service.model.Contact;
import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.util.net.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The contact service keeps the companies and contacts of the app and lets
 * the user select an addressee from them.
 * <p>
 * The application will attach and filter on contact information which
 * dependents on the value that is provided by:
 * <p>
 * <code>com.zenvolio.service.contact.ContactService.TYPE_*</code>
 * <p>
 * Which types of attachments:
 * <dl>
 * <dt>{@link ContactService#TYPE_EMAIL}
 * <dd>attach e-mail addresses
 * <dt>{@link ContactService#TYPE_USER_NAME}
 * <dd>attach the user name of a contact
 * <dt>{@link ContactService#TYPE_PHONE}
 * <dd>attach phone numbers
 * <dt>{@link ContactService#TYPE_LOCATION}
 * <dd>attach location
 * </dl>
 * When a user has selected an addressee, you will receive a callback.
 * 
 */
public class ContactService implements ConfigurationObserver,EventObserver,ServiceComponent {

	/**
	 * Attachment type codes. The one stored in selectionType decides which field a company or
	 * contact needs in order to be listed, and which value is sent as the address.
	 */
	public static final int TYPE_PHONE=0;
	public static final int TYPE_EMAIL=1;
	public static final int TYPE_LOCATION=2;
	public static final int TYPE_USER_NAME=3;
	private static final String UPDATE_URL_KEY="paramUpdateURL";
	private static final String USE_EXTERNAL_SOURCE_KEY="paramUseExternalSource";
	private static final String COMPANIES_KEY="companies";
	private static final String CONTACTS_KEY="contacts";

	static final Logger log=LogManager.createLogger("contact.ContactService");
	private PersistenceStore persistService;
	DeviceAdapter adapterService;
	private EventService eventService;
	private Context context;
	private ContactSelectionListener listener;
	/**
	 * Stays 0, which is TYPE_PHONE, until startSelection sets it, so filtering before any
	 * selection acts as phone filtering.
	 */
	private int selectionType;
	/**
	 * Base URL from configurationUpdated; reloadFromRemote appends the JSON file names directly to
	 * it.
	 */
	private String updateUrl;
	private boolean useExternalSource;
	
	/**
	 * Show the contact management in the user interface and start the
	 * selection procedure to communicate with the owner of an attachment.
	 * 
     * @param listener specify who will receive the {@link ContactSelectionListener} callbacks
	 * @param selectionType the type of attachment. See {@link ContactService#TYPE_PHONE}, {@link ContactService#TYPE_EMAIL}, {@link ContactService#TYPE_LOCATION} and {@link ContactService#TYPE_USER_NAME}
	 * @see com.zenvolio.service.contact.views.ContactManager
	 */
	public void startSelection(ContactSelectionListener listener,int selectionType){
		this.listener=listener;
		this.selectionType=selectionType;
		Intent intent=new Intent(this.context,com.zenvolio.service.contact.views.ContactManager.class);  
		// The new-task flag is required to start an activity from a context that is not an
		// activity, such as the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.context.startActivity(intent);
	}
	
	/**
	 * Lists a company when it has data for the selected type, or else when getContactsOfCompany
	 * finds at least one of its contacts that qualifies. Example: with TYPE_PHONE, a company
	 * without phone numbers but with one contact who has a number is still listed. For
	 * TYPE_USER_NAME only the contact test applies.
	 */
	public List getCompanies(){
		List companies=new ArrayList();
		List list=this.persistService.getEntries(COMPANIES_KEY);
		for(int i=0;i<list.size();i++){
			Company c=(Company)list.get(i);
			if(this.selectionType==ContactService.TYPE_PHONE && c.getPhoneNumbers()!=null && c.getPhoneNumbers().size()>0){
				companies.add(c);
			} else if(this.selectionType==ContactService.TYPE_EMAIL && c.getEmailAddresses()!=null && c.getEmailAddresses().size()>0){
				companies.add(c);
			} else if(this.selectionType==ContactService.TYPE_LOCATION && c.getLocation()!=null){
				companies.add(c);
			} else if(getContactsOfCompany(c).size()>0){
				companies.add(c);
			}
		}
		if(companies.size()>1) Collections.sort(companies,new CompanyNameComparator(this));
		return companies;
	}
	
	
	public Company findCompanyById(String id){
		List list=this.persistService.getEntries(COMPANIES_KEY);
		for(int i=0;i<list.size();i++){
			Company c=(Company)list.get(i);
			if(c.getId().equals(id)){
				return c;
			}
		}
		return null;		
	}
	
	/**
	 * Keeps contacts whose company equals the given one, then applies the same type test as
	 * getContactsByType, with no fallback. The result is sorted by first name.
	 */
	public List getContactsOfCompany(Company company){
		List contacts=new ArrayList();
		List list=this.persistService.getEntries(CONTACTS_KEY);
		for(int i=0;i<list.size();i++){
			Contact ct=(Contact)list.get(i);
			if((company.equals(ct.getCompany()))){
				if(this.selectionType==ContactService.TYPE_PHONE  && ct.getPhoneNumbers()!=null && ct.getPhoneNumbers().size()>0){
					contacts.add(ct);
				} else if(this.selectionType==ContactService.TYPE_EMAIL && ct.getEmailAddresses()!=null && ct.getEmailAddresses().size()>0){
					contacts.add(ct);
				} else if(this.selectionType==ContactService.TYPE_LOCATION && ct.getLocation()!=null){
					contacts.add(ct);
				} else if(this.selectionType==ContactService.TYPE_USER_NAME && ct.getUserName()!=null){
					contacts.add(ct);
				}
			}
		}
		if(contacts.size()>1) Collections.sort(contacts,new ContactFirstNameComparator(this));
		return contacts;
	}

	public List getContacts(){
		return getContactsByType(this.selectionType);
	}
	
	/**
	 * Filters on the given type rather than selectionType, so it works outside a selection. An
	 * unknown type gives an empty list.
	 */
	public List getContactsByType(int type){
		List contacts=new ArrayList();
		List list=this.persistService.getEntries(CONTACTS_KEY);
		for(int i=0;i<list.size();i++){
			Contact ct=(Contact)list.get(i);
			if(type==ContactService.TYPE_PHONE  && ct.getPhoneNumbers()!=null && ct.getPhoneNumbers().size()>0){
				contacts.add(ct);
			} else if(type==ContactService.TYPE_EMAIL && ct.getEmailAddresses()!=null && ct.getEmailAddresses().size()>0){
				contacts.add(ct);
			} else if(type==ContactService.TYPE_LOCATION && ct.getLocation()!=null){
				contacts.add(ct);
			} else if(type==ContactService.TYPE_USER_NAME && ct.getUserName()!=null){
				contacts.add(ct);
			}
		}
		if(contacts.size()>1) Collections.sort(contacts,new ContactNameComparator(this));
		return contacts;
	}	
	
	/**
	 * True when at least one stored contact has data for the type.
	 */
	public boolean hasContactsOfType(int type){
		return !getContactsByType(type).isEmpty();
	}
	
	/**
	 * Takes the first phone number or e-mail address, or leaves the address null if that list is empty. Lists from
	 * getCompanies do not ensure this for a company included only through its contacts. For
	 * TYPE_USER_NAME the address stays null.
	 */
	public void selectCompany(Company company){
		Object address=null;
		if(this.selectionType==ContactService.TYPE_PHONE && company.getPhoneNumbers()!=null && company.getPhoneNumbers().size()>0) address=company.getPhoneNumbers().get(0);
		if(this.selectionType==ContactService.TYPE_EMAIL && company.getEmailAddresses()!=null && company.getEmailAddresses().size()>0) address=company.getEmailAddresses().get(0);
		if(this.selectionType==ContactService.TYPE_LOCATION) address=company.getLocation();
		notifyCompanySelected(company,address);
	}

	/**
	 * Does nothing when startSelection never set a listener; the same holds for the other two
	 * notify methods.
	 */
	public void notifyCompanySelected(Company company,Object address){
		if(this.listener!=null) this.listener.onCompanySelected(company,address);
	}
	
	/**
	 * Sends the first phone number or e-mail address, the location or the user name, chosen by
	 * selectionType. For phone or e-mail the contact must have a non-empty list, as contacts
	 * returned by getContacts do.
	 */
	public void selectContact(Contact contact){
		Object address=null;
		if(this.selectionType==ContactService.TYPE_PHONE) address=contact.getPhoneNumbers().get(0);
		if(this.selectionType==ContactService.TYPE_EMAIL) address=contact.getEmailAddresses().get(0);
		if(this.selectionType==ContactService.TYPE_LOCATION) address=contact.getLocation();
		if(this.selectionType==ContactService.TYPE_USER_NAME) address=contact.getUserName();
		notifyContactSelected(contact,address);
	}

	public void notifyContactSelected(Contact contact,Object address){
		if(this.listener!=null) this.listener.onContactSelected(contact,address);
	}
	
	public void notifyCancelled(){
		if(this.listener!=null) this.listener.onSelectionCancelled();
	}
	
	/**
	 * Returns the first stored company that holds the value for the type, in store order. The
	 * value must be a String for phone and e-mail and a Coordinate for location. TYPE_USER_NAME
	 * and unknown types give null.
	 */
	public Company findCompanyByValue(int type,Object value){
		if(value==null) return null;
		List list=this.persistService.getEntries(COMPANIES_KEY);
		for(int i=0;i<list.size();i++){
			Company c=(Company)list.get(i);
			if(type==ContactService.TYPE_PHONE){
				List numbers=c.getPhoneNumbers();
				if(numbers!=null){
					for(int j=0;j<numbers.size();j++){
						if(numbers.get(j).equals((String)value)) return c;
					}
				}
			} else if(type==ContactService.TYPE_LOCATION) {
				Coordinate location=c.getLocation();
				if(location!=null && location.equals((Coordinate)value)) return c;
			} else if(type==ContactService.TYPE_EMAIL){
				List emails=c.getEmailAddresses();
				if(emails!=null){
					for(int j=0;j<emails.size();j++){
						if(emails.get(j).equals((String)value)) return c;
					}
				}				
			}
		}
		return null;
	}
	
	/**
	 * A null id returns null; otherwise returns the first contact with an equal id.
	 */
	public Contact findContactById(String id){
		if(id==null) return null;
		List list=this.persistService.getEntries(CONTACTS_KEY);
		for(int i=0;i<list.size();i++){
			Contact c=(Contact)list.get(i);
			if(id.equals(c.getId())){
				return c;				
			}
		}
		return null;
	}
	
	/**
	 * Runs the same search as findCompanyByValue over contacts, and TYPE_USER_NAME matches the
	 * user name exactly.
	 */
	public Contact findContactByValue(int type, Object value) {
		if(value==null) return null;
		List list=this.persistService.getEntries(CONTACTS_KEY);
		for(int i=0;i<list.size();i++){
			Contact c=(Contact)list.get(i);
			if(type==ContactService.TYPE_PHONE){
				List numbers=c.getPhoneNumbers();
				if(numbers!=null){
					for(int j=0;j<numbers.size();j++){
						if(numbers.get(j).equals((String)value)) return c;
					}
				}
			} else if(type==ContactService.TYPE_LOCATION) {
				Coordinate location=c.getLocation();
				if(location!=null && location.equals((Coordinate)value)) return c;
			} else if(type==ContactService.TYPE_EMAIL){
				List emails=c.getEmailAddresses();
				if(emails!=null){
					for(int j=0;j<emails.size();j++){
						if(emails.get(j).equals((String)value)) return c;
					}
				}				
			} else if(type==ContactService.TYPE_USER_NAME) {
				String username=c.getUserName();
				if(username!=null && username.equals((String)value)) return c;
			}
		}
		return null;
	}
	
	@Override
	public String[] getServiceDependencies() {
		// start picks these out of its array by instanceof, so their order there does not matter.
		return new String[]{DeviceAdapter.class.getName(),PersistenceStore.class.getName(),EventService.class.getName()};
	}

	@Override
	public String getServiceId() {
		return ContactService.class.getName();
	}

	@Override
	public void stop() {
	}

	@Override
	public void start(ServiceComponent[] dependencies, Context context) {
		this.context=context;
		for(int i=0;i<dependencies.length;i++){
			ServiceComponent dependency=dependencies[i];
			if(dependency instanceof PersistenceStore){
				this.persistService=(PersistenceStore)dependency;
			} else if(dependency instanceof DeviceAdapter){
				this.adapterService=(DeviceAdapter)dependency;
			} else if(dependency instanceof EventService){
				this.eventService=(EventService)dependency;
			}
		}
		// Without an external source, stored companies are deleted and contacts are kept current
		// by event 27. With one, a ContactLoaderThread named ContactsUpdate is started.
		if(!this.useExternalSource){
			this.persistService.delete(COMPANIES_KEY);
			this.eventService.addObserver(this, new int[]{27});
		} else {
			ContactLoaderThread loader=new ContactLoaderThread(this,"ContactsUpdate");
			loader.start();
		}
	}

	@Override
	public void configurationUpdated(Map values) {
		String updateUrl=(String)values.get(UPDATE_URL_KEY);
		if(updateUrl!=null) this.updateUrl=updateUrl;
		String useExternalSource=(String)values.get(USE_EXTERNAL_SOURCE_KEY);
		if(useExternalSource!=null) this.useExternalSource=(new Boolean(useExternalSource)).booleanValue();
	}

	/**
	 * Does nothing without a URL. File names are appended directly, so a base ending in a slash
	 * yields that base followed by companies.json and contacts.json. Both fetches run before
	 * either list is written, so a failed fetch leaves the store unchanged. Contacts are parsed
	 * against the new companies list.
	 */
	final void reloadFromRemote() throws IOException {
		if(this.updateUrl==null) return;
		log.debug("Loading contact data from remote server : "+this.updateUrl);
		String companiesData=HttpUtil.fetchText(this.updateUrl+COMPANIES_KEY+".json");
		String contactsData=HttpUtil.fetchText(this.updateUrl+CONTACTS_KEY+".json");
		List companies=CompanyParser.parseJson(companiesData);
		List contacts=ContactParser.parseJson(contactsData,companies);
		this.persistService.putList(COMPANIES_KEY,companies,false);
		this.persistService.putList(CONTACTS_KEY,contacts,false);
		log.debug("Loading contact data from remote server - done (companies:"+companies.size()+";contacts:"+contacts.size()+").");
	}	

	/**
	 * List type 2 deletes all stored contacts. Type 1 replaces them with the parsed updates,
	 * parsed without a companies list. Other types, and type 1 without updates, change nothing.
	 */
	private void applyListUpdate(ConfigurationListUpdateEvent event){
		if(event.getListType()==2){
			this.persistService.delete(CONTACTS_KEY);
		} else if(event.getListType()==1 && event.getUpdates()!=null){
			this.persistService.putList(CONTACTS_KEY,ContactParser.parseJson(event.getUpdates().toString(),null),false);
		}
	}
	
	@Override
	public void event(int eventId, Event event) {
		// Event 27 is expected to carry a ConfigurationListUpdateEvent; only lists named CONTACTS
		// are applied.
		if(eventId==27){
			ConfigurationListUpdateEvent cluEvent=(ConfigurationListUpdateEvent)event;
			if("CONTACTS".equals(cluEvent.getListName()))	applyListUpdate(cluEvent);
		}
	}

	@Override
	public String getServiceConfigurationId() {
		return "contact";
	}

	@Override
	public int getServiceConfigurationResourceId() {
		return R.xml.contact;
	}

}

/*
 * Abstract base for the task-manager trip, location and task kinds. Identity is the entity type
 * plus id, and only these drive equals and hashCode, so copies of one entity are equal. Subclasses
 * supply a state table that forceEntityState checks ids against, while setState stores any id.
 * Children sit in a list that is re-sorted by planned start, sequence and code whenever one is
 * added, replaced or set, and each points back at its parent. The description is parsed lazily:
 * #{key:value} tags move into the integration map and the rest becomes the visible description.
 */
package com.zenvolio.service.model.taskmanager;

import com.zenvolio.service.FWController;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.taskmanager.TaskManagerService;
import com.zenvolio.service.taskmanager.integration.TransFollowFreightDocument;
import com.zenvolio.service.util.properties.PropertyQueries;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class Entity implements Serializable, Comparable {

	private static final long serialVersionUID = 4027213074409818702L;
	public static final int TYPE_TRIP=0;
	public static final int TYPE_LOCATION=1;
	public static final int TYPE_TASK=2;
	
	private static final Logger log=LogManager.createLogger("model.taskmanager.Entity");
	
	private final int entityType;
	private final String id;
	private int stateId;
	private boolean ref;
	
	protected String code;
	protected String name;
	protected String description ;
	private String descriptionParsed;
	protected long sequence;
	protected long plannedStartTime;
	protected long plannedEndTime;
	protected boolean viewed;
	protected long lastStateUpdateTime;
	protected List childEntities;
	protected Entity parentEntity;
	protected List attachmentReferences;
	protected List properties;
	protected List transFollowFreightDocuments;
	/**
	 * Null means not yet parsed; once set, even to an empty map, getIntegrationData stops parsing.
	 */
	protected Map integrationData;

	/**
	 * Bridge for the raw Comparable that Collections.sort uses on child lists; a non-Entity
	 * element makes the cast throw ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		return compareTo((Entity)o);
	}
	
	protected Entity(int entityType, String id) {
		this.entityType = entityType;
		this.id = id;
		}
	
	/**
	 * Copies identity, state and description data, sharing the integration map and attachment list
	 * with the source; setProperties may rebuild freight documents, and code, name, sequence,
	 * planned times and children are left to subclasses.
	 */
	protected Entity(Entity entity) {
		entityType = entity.entityType;
		id = entity.id;
		stateId = entity.stateId;
		ref=entity.ref;
		viewed = entity.viewed;
		lastStateUpdateTime=entity.lastStateUpdateTime;
		integrationData=entity.integrationData;
		description=entity.description;
		descriptionParsed=entity.descriptionParsed;
		attachmentReferences=entity.attachmentReferences;
		setProperties(entity.properties);
	}
	public abstract void updateState(int state, long time);
	public abstract void updateState(int state);


	public int getEntityType() {
		return entityType;
	}
	public String getId() {
		return id;
	}
	public int getStateId() {
		return stateId;
	}
	public boolean isRef() {
		return ref;
	}
	public void setRef(boolean ref) {
		this.ref = ref;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		if(descriptionParsed==null)
			getIntegrationData();
        return descriptionParsed;
    }
    
    public void setDescription(String description) {
    	// Both caches are cleared first because getIntegrationData skips parsing while the map is
    	// non-null, which would keep the old tags and text.
    	this.description=description;
    	this.descriptionParsed=null;
    	this.integrationData=null;
    	getIntegrationData();
    }

    public long getSequence() {
        return sequence;
    }
    
    public void setSequence(long sequence) {
    	this.sequence = sequence;
    }
  
    public long getPlannedStartTime() {
        return plannedStartTime;
    }

	public void setPlannedStartTime(long plannedStartTime) {
		this.plannedStartTime = plannedStartTime;
	}
	
	public long getPlannedEndTime() {
		return plannedEndTime;
	}
	public void setPlannedEndTime(long plannedEndTime) {
		this.plannedEndTime = plannedEndTime;
	}
	
	public boolean isViewed() {
		return viewed;
	}
	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}
	
	/* extracts "#{key:value}" tags from the description into the integration data map */
	public Map getIntegrationData(){
    	int start=0;
		if(integrationData==null && description!=null){
			integrationData = new HashMap();
			descriptionParsed=description;
			// Each pass rescans the trimmed text from the start and cuts out the first tag; a #{
			// without a later } ends the loop and stays in the text.
			while ((start=descriptionParsed.indexOf("#{",0))!=-1) {
				int end = descriptionParsed.indexOf("}", start+2);
				if (end!=-1) {
					String substr = descriptionParsed.substring(start+2, end);
					// Whitespace is removed and the rest split on colons: '#{ ref : 42 }' gives
					// key ref and value 42, while '#{ref}' is cut out but adds nothing; a repeated
					// key keeps the last value.
					substr = substr.replaceAll("\\s+","");
					StringTokenizer st = new StringTokenizer(substr,":");
					String key = null;
					String value = null;
					if (st.hasMoreTokens())
						key = st.nextToken();
					if (st.hasMoreTokens())
						value = st.nextToken();
					if (key!=null && value!=null)
						integrationData.put(key, value);
					// Text is joined without trimming, so 'Gate #{door:3} now' leaves 'Gate  now'
					// with two spaces.
					descriptionParsed = descriptionParsed.substring(0, start)+descriptionParsed.substring(end+1);
				} else
					break;
			}
		}
		return integrationData;
    }
	
	public abstract void updateFromEntity(Entity entity);
	
	protected void setState(int stateId){
		log.debug("Updating state from "+this.stateId+" to "+stateId+" for "+toStringShort());
		this.stateId=stateId;
	}
	
	public synchronized void forceEntityState(int stateId){
		// An id missing from getAllStates is ignored and the state stays as it was.
		if(getAllStates().containsKey(new Integer(stateId)))
		setState(stateId);
	}

	public abstract Map getAllStates();
	public abstract EntityState getCurrentEntityState();
	public abstract EntityState getEntityState(int stateId);

	public Entity getParentEntity() {
		return parentEntity;
	}
	public void setParentEntity(Entity parentEntity) {
		this.parentEntity = parentEntity;
	}
	
	public List getChildEntities() {
		return childEntities;
	}
	public void setChildEntities(List childEntities) {
		// Keeps the caller's list and sorts it in place after pointing each child here, so the
		// caller sees the new order.
		this.childEntities = childEntities;
		if(childEntities!=null){
			for (int i = 0; i < this.childEntities.size(); i++)
				((Entity)this.childEntities.get(i)).setParentEntity(this);
			Collections.sort(this.childEntities);
		}
	}
	
	public void addChild(Entity child){
		if(childEntities==null)
			childEntities=new ArrayList();
		child.setParentEntity(this);
		// Removing first replaces an equal child (same class, type and id) rather than adding a
		// duplicate.
		childEntities.remove(child);
		childEntities.add(child);
		Collections.sort(childEntities);
	}
	
	public void removeChild(Entity child){
		// Expects an existing child list; when the last child goes, the list becomes null, as
		// before any child was added.
		if(childEntities.remove(child) && childEntities.isEmpty()){
			childEntities.clear();
			childEntities=null;
		}
	}
	
	public void replaceChild(Entity oldChild, Entity newChild){
		if(childEntities==null)
			childEntities=new ArrayList();
		int indx=childEntities.indexOf(oldChild);
		// If oldChild is absent, newChild is neither inserted nor given this parent, yet the list
		// is still re-sorted.
		if(indx!=-1){
			newChild.setParentEntity(this);
			childEntities.remove(indx);
			childEntities.add(indx, newChild);
		}
		Collections.sort(childEntities);
	}
	
	public long getLastStateUpdateTime() {
		return lastStateUpdateTime;
	}
	public List getAttachmentReferences() {
		return attachmentReferences;
	}
	public void setAttachmentReferences(List attachmentReferences) {
		this.attachmentReferences=attachmentReferences;
	}

	public List getProperties() { return properties;  }

	/**
	 * The integration check runs on every call, including from the copy constructor, and casts the
	 * controller's task manager to TaskManagerService.
	 */
	public void setProperties(List properties) {
		this.properties=properties;
		/*if transfollow is installed, generate transfollow freightdocument structs at load time*/
		if(((TaskManagerService) FWController.getInstance().getTaskManager()).isTransFollowInstalled()) {
			// One freight document is built per group name returned for the TRANSFOLLOW_ prefix
			// and added to any already held.
			List groupNames = PropertyQueries.listGroupNames("TRANSFOLLOW_", this.properties);
			if(groupNames!=null && !groupNames.isEmpty()) {
				for (Iterator it = groupNames.iterator(); it.hasNext();) {
					List filteredProperties = PropertyQueries.filterByGroup((String) it.next(), this.properties);
					if(properties!=null) {
						TransFollowFreightDocument TransFollowFreightDocument = com.zenvolio.service.taskmanager.integration.TransFollowFreightDocument.createTransFollowFreightDocument(filteredProperties);
						if(transFollowFreightDocuments==null)
							transFollowFreightDocuments=new ArrayList();
						transFollowFreightDocuments.add(TransFollowFreightDocument);
					}
				}
			}
		}
	}

	public List getTransFollowFreightDocuments() {
		return transFollowFreightDocuments;
	}

		/**
		 * Order is planned start, then sequence, then code; a null code sorts after any code.
		 * A null argument gives 1. Example: equal starts with sequences 3 and 5 give -1.
		 */
		public int compareTo(Entity ent){
		int ret=1; 
		if(ent!=null)
		{
			// Only the sign is used: starts 1000 and 2000 give -1000, so -1 returns before
			// sequence or code is read.
			long time = this.getPlannedStartTime() - ent.getPlannedStartTime();
			if(time == 0)
			{
				time = this.getSequence() - ent.getSequence();

				
			}
			if(time > 0)
				return 1;
			if(time < 0)
				return -1;
			
			if(this.getCode() == null)
				return ent.getCode() == null ? 0 : 1;
			if(ent.getCode() == null)
				return -1;
			return this.getCode().compareTo(ent.getCode());
		}
		
		return ret;
	}

	public String toStringShort() {
		String ret=null;
		// An entityType outside the three constants leaves the prefix null, printed as 'null'; the
		// hex identity hash tells apart copies sharing an id.
		switch(entityType){
		case TYPE_TASK:
			ret="Task [";
			break;
		case TYPE_LOCATION:
			ret="Location [";
			break;
		case TYPE_TRIP:
			ret="Trip [";
			break;
		}
		return ret+ "id="+id+", code="+code+", name="+name+", state="+stateId+", instance id="+Integer.toHexString(System.identityHashCode(this))+"]";
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + entityType;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Entity other = (Entity) obj;
		if (entityType != other.entityType)
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
}

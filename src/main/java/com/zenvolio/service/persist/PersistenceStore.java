package com.zenvolio.service.persist;

import com.zenvolio.service.ServiceComponent;

import java.util.List;

/**
 * Interface for data persistence
 *
 */
public interface PersistenceStore extends ServiceComponent{
   
	/**
	 * Set value to entry with given key
	 * @param key
	 * @param value
	 * @param acceptMultiple
	 * @return
	 */
	public abstract boolean put(String key, Object value, boolean acceptMultiple);
	
	/**
	 * Get object with given key
	 * @param key
	 * @param remove
	 * @return
	 */
	public abstract Object get(String key, boolean remove);
	
	/**
	 * Store list of objects under given key
	 * @param key
	 * @param value
	 * @param acceptMultiple
	 * @return
	 */
	public abstract boolean putList(String key, List value, boolean acceptMultiple);
	
	/**
	 * Get list of objects from given key
	 * @param key
	 * @return
	 */
	public abstract List getEntries(String key);
	
	/**
	 * Replace list stored under given key
	 * @param key
	 * @param list
	 * @param multipleValues
	 * @return
	 */
	public abstract boolean replaceList(String key, List list, boolean multipleValues);
	
	/**
	 * Delete the entry with given key from the store of the named service
	 * @param serviceName
	 * @param key
	 * @return
	 */
	public abstract boolean deleteFromService(String serviceName, String key);
	
	/**
	 * Method for deleting entry data from persistence medium.
	 */
	public abstract boolean delete(String key);
	
	/**
	 * Writes all pending entries to the persistence medium
	 * @return
	 */
	public abstract boolean persistAll();
	
	/**
	 * Replace value of entry with given key
	 * @param key
	 * @param value
	 * @param multipleValues
	 * @return
	 */
	public abstract boolean replace(String key, Object value, boolean multipleValues);
}

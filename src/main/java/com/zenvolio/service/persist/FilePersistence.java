/*
 * Stores serializable objects as one file per key, either directly under a base directory or
 * spread over numbered subdirectories with a cap on files per directory, and keeps an in-memory
 * key list sorted to mirror the files on disk. When built with a PersistenceStore and a data key
 * that already hold entries, the lookup, removal, peek and key-listing methods try that store's
 * list first and fall back to disk when it gives nothing. The key list is shared state locked on
 * itself, while store reads lock on the store. The constructor creates the base directory and
 * loads the keys, and later writes and deletes keep the list in step.
 */
package com.zenvolio.service.persist;

import com.zenvolio.service.communication.DataPacket;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.io.FileUtil;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * File persistence implementation used to store objects on disk
 * It also provides backward compatibility for data stored in PersistenceStore
 */
public class FilePersistence {
	
	private static final boolean ENABLED = false;
	
	/**
	 * In subdirectory mode the directories are named by number under basePath; save picks the
	 * first with fewer than MAX_FILES_PER_DIR entries, and reads and deletes scan them in number
	 * order.
	 */
	private static final int MAX_DIRS = 100;
	private static final int MAX_FILES_PER_DIR = 250;
	
	private final String basePath;
	private final Logger logger;
	private final boolean useSubdirs;

	/**
	 * Old data store + key
	 */
	private final PersistenceStore dataStore;
	private final String dataKey;
	/**
	 * Set once in the constructor; if the store was empty then, hasQueuedData stays false for this
	 * instance even if the store gains entries later.
	 */
	private boolean hasOldData;
	
	/**
	 * Keys of files on disk in String sort order; index 0 is treated as oldest and the last index
	 * as newest.
	 */
	private List keys;
	
	public FilePersistence(String name, boolean absPath, boolean subDirs){
		this(null, null, name, absPath, subDirs);
	}
	
	/**
	 * dataStore and dataKey may be null, which turns off every old-store lookup; a non-null store
	 * is queried once here to set hasOldData.
	 */
	public FilePersistence(PersistenceStore dataStore, String dataKey, String name, boolean absPath, boolean subDirs){
		this.dataStore = dataStore;
		this.dataKey = dataKey;
		this.useSubdirs = subDirs;
		
		if(!absPath) {
			File baseDir = FileUtil.getAppFilesDirectory();
			// Relative names resolve to the app files directory plus persist-file plus name;
			// absolute names become the base path unchanged.
			this.basePath = baseDir.getAbsolutePath()+File.separatorChar+"persist-file" + File.separatorChar + name;
		} else {
			this.basePath = name;
		}

		if(absPath){
			name = FileUtil.getBaseName(name);
		}
		
		// Absolute paths log under the base name only, relative ones get the manager suffix
		this.logger = LogManager.createLogger(absPath ? name : name + ".FilePersistenceManager");
		this.hasOldData = dataStore != null && dataStore.getEntries(dataKey).size() > 0;
		this.logger.debug("Old data is present = " + hasOldData);
		
		File baseDir = new File(basePath);
		if(!baseDir.exists() && !baseDir.mkdirs()){
			this.logger.error("Unable to create directory : " + basePath);
		}
		
		// Must run before any method that locks on keys, since keys is null until this call
		// assigns it.
		reloadKeys();
		
		this.logger.debug("Current amount of data files on disk = " + count());
	}
	
	public boolean hasData(){
		return count() > 0;
	}
	
	/**
	 * While the old store still holds entries, its size is added to the disk keys: 3 queued
	 * entries and 5 files give 8.
	 */
	public int count(){
		if(!hasQueuedData())
			return keyCount();
		else
			return sourceCount() + keyCount();
	}
	
	/**
	 * Only the existence of data is checked; the key is appended and the list re-sorted.
	 */
	public boolean registerFile(String key, File data){
		if(data != null && data.exists()){
			synchronized (keys) {
				keys.add(key);
				Collections.sort(keys);
				
				return true;
			}
		}else{
			return false;
		}
	}
	
	public boolean save(String key, Object object){
		if(object != null){
			String baseDirectory;
			
			// In subdirectory mode the target is whichever numbered directory has room at this
			// moment.
			if(useSubdirs){
				baseDirectory = findAvailablePath();
			}else{
				baseDirectory = basePath;
			}
			
			if(baseDirectory == null){
				logger.warn("Unable to find available path for persistence!!");
				return false;
			}
			
			// An existing file with this key in the chosen directory is deleted first so the new
			// object replaces it.
			File file = new File(baseDirectory, key);
			if(file.exists()){
				file.delete();
			}
			
			file = new File(baseDirectory, key);
			OutputStream fos = null;
			ObjectOutputStream oos = null;
			try{
				fos = new FileOutputStream(file);
				oos = new ObjectOutputStream(fos);
				
				oos.writeObject(object);
				oos.flush();
				
				// The key is recorded only after writeObject and flush succeed, and is not added a
				// second time if already listed.
				synchronized (keys) {
					if(!keys.contains(key))
						keys.add(key);
					Collections.sort(keys);
				}
			}catch (Exception e){
				this.logger.error(e.getMessage(), e);
				return false;
			} finally {
				if(fos != null) {
					try {
						fos.close();
					} catch(IOException ignore) {
						ignore.printStackTrace();
					}
				}
				
				if(oos != null) {
					try {
						oos.close();
					} catch(IOException ignore){
						ignore.printStackTrace();
					}
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Method for removing entry from persistence.
	 * It will first look in old data source if necessary and then it delete disk entry
	 * @param key
	 * @return
	 */
	public boolean remove(String key) {
		// A key found and removed in the old store returns true without touching disk, so a disk
		// file with the same key stays.
		if(hasQueuedData()) {
			if(removeFromSource(key))
				return true;
		}
		
		return deleteEntry(key);
	}
	
	/**
	 * Method for getting raw data.
	 * It will first look in old data source if necessary and then it go to the disk entry
	 * @param key
	 * @return
	 */
	public Object get(String key){
		if(key == null) {
			return null;
		}
		
		Object data = null;

		// Old-store entries, matched through keyOf, take priority over disk files with the same
		// key.
		if(hasQueuedData()){
			data = findInSource(key);
		}
		
		if(data == null){
			data = loadFromDisk(key);
		}
		
		return data;
	}
	
	/**
	 * Method for getting raw file pointer.
	 * 
	 * @param key
	 * @return
	 */
	public File getFile(String key){
		// Only basePath itself is searched, not the numbered subdirectories.
		return findFile(key);
	}
	
	/**
	 * Peek oldest data object
	 * @return
	 */
	public Object peekOldest(){
		Object newest = null;
    	
    	// While old entries remain, the old store's head object is returned before any file is
    	// read.
    	if(hasQueuedData()){
    		newest = peekSourceHead();
    	}
    	
    	if(newest == null){
    		synchronized (keys) {
    			if(keys.size() > 0)
    				newest = loadFromDisk((String) keys.get(0));
    		}
    	}
    	
    	return newest;
	}
	
	/**
	 * Peek newest data object
	 * @return
	 */
	public Object peekNewest(){
		Object newest = null;
    	
    	// As in peekOldest, the old store's head is returned when present, so both peeks give the
    	// same object while old entries remain.
    	if(hasQueuedData()){
    		newest = peekSourceHead();
    	}
    	
    	if(newest == null){
    		synchronized (keys) {
    			if(keys.size() > 0)
    				newest = loadFromDisk((String) keys.get(keys.size() - 1));
    		}
    	}
    	
    	return newest;
	}
	
	/**
	 * Get a list of oldest keys up to given amount
	 * @param amount
	 * @return
	 */
	public String[] getOldestKeys(int amount){
		if (hasQueuedData()) {
			String[] ids = getFirstFromSource(amount);
			if(ids != null && ids.length > 0){
				return ids;
			}
		}
	
		String[] ids = null;
		synchronized(keys) {
			int keysSize = keys.size();
			if(keysSize > 0){
				// Keys [a,b,c,d,e] with amount 3 give [a,b,c]; amount 10 gives all five. A
				// negative amount fails when sizing the array.
				int newSize = amount >= keysSize? keysSize : amount;
				ids = new String[newSize];
				int j = 0;
				for(int i = 0; i < amount; i++){
					if(i < keysSize){
						ids[j++] = (String)keys.get(i);
					}else{
						break;
					}
				}
			}
		}

		// Null, not an empty array, when there are no disk keys and the old store gave none.
		return ids;
	}
	
	/**
	 * Get a list of newest keys up to given amount
	 * @param amount
	 * @return
	 */
	public String[] getNewestKeys(int amount){
		if (hasQueuedData()) {
			// The old store is read from its front here too, giving the same ids getOldestKeys
			// returns.
			String[] ids = getFirstFromSource(amount);
			if(ids != null && ids.length > 0){
				return ids;
			}
		}
		
		String[] ids = null;
		synchronized(keys) {
			int keysSize = keys.size();
			if(keysSize > 0){
				int newSize = amount >= keysSize? keysSize : amount;
				ids = new String[newSize];
				int j = 0;
				// Walks backwards so the newest key comes first: keys [a,b,c,d,e] with amount 2
				// give [e,d].
				for(int i = keysSize - 1; i >= (keysSize - newSize); i--){
					if(i < keysSize){
						ids[j++] = (String)keys.get(i);
					}else{
						break;
					}
				}
			}
		}

		return ids;
	}
	
	/**
	 * Get list of data keys
	 * @return
	 */
	public List getKeys(){
		synchronized (keys) {
			// Returns a copy so callers can iterate without holding the lock.
			return new ArrayList(keys);
		}
	}
	
	private boolean hasQueuedData() {
		// Needs both the constructor-time flag and a store that is non-empty right now.
		return this.hasOldData && sourceCount() > 0;
	}

	private int sourceCount(){
		if(this.dataStore == null)
			return 0;
		
		synchronized (this.dataStore) {
			return this.dataStore.getEntries(this.dataKey).size();
		}
	}
	
	private void reloadKeys(){
		keys = new ArrayList();
		synchronized(keys){
			// The names come back already sorted, so the list starts in key order.
			String[] names = listFileNames();
			if(names != null){
				keys.addAll(Arrays.asList(names));
			}
		}
	}
	
	private int keyCount(){
		synchronized (keys) {
			return keys.size();
		}
	}
	
	/**
	 * Method for obtaining list of file names based on config
	 * @return
	 */
	private String[] listFileNames() {
		//Listing
		List<String> fileNames = null;
		
		if(!useSubdirs){
			fileNames = listDirNames(basePath);
		}else{
			for(int i = -1; i < MAX_DIRS; i++){
				// listDirNames never returns null, so fileNames ends non-null even when no
				// directory exists.
				List<String> innerList = listDirNames(basePath + File.separatorChar + i);
				if(innerList != null){
					if(fileNames == null){
						fileNames = new ArrayList<String>();
					}
					
					fileNames.addAll(innerList);
				}
			}
		}
		
		String[] fileNamesarray = null;
		if(fileNames != null){
			fileNamesarray = (String[])fileNames.toArray(new String[0]);
			
			// Sorting the merged names gives one order across all subdirectories.
			Arrays.sort(fileNamesarray);
		}

		return fileNamesarray;
	}
	
	/**
	 * Returns names reduced by FileUtil.getBaseName, or an empty list when the path cannot be
	 * listed.
	 */
	private List<String> listDirNames(String path){
		File pathFile = new File(path);
		String[] fileNames = pathFile.list();
		if(fileNames != null){
			int fLength = fileNames.length;
			String tmp = null;
			for(int k = 0; k < fLength; k++){
				tmp = fileNames[k];
				tmp = FileUtil.getBaseName(tmp);
				fileNames[k] = tmp;
			}
			
			return Arrays.asList(fileNames);
		}else{
			return new ArrayList<String>();
		}
	}
	
	/**
	 * Find an available directory to write to
	 * @return
	 */
	private String findAvailablePath(){
		// With directory 0 holding 250 files and directory 1 holding 10, directory 1 is chosen; an
		// absent or empty directory is created and chosen. Null means every directory is full or
		// creation failed.
		for(int i = 0; i < MAX_DIRS; i++){
			String path = basePath + File.separatorChar + i;
			File baseDir = new File(path);
			String[] names = baseDir.list();
			
			if(names == null || names.length == 0){
				baseDir = new File(path);
				if(!baseDir.exists() && !baseDir.mkdirs()){
					logger.error("Unable to create directory : " + path);
					
					return null;
				}
				
				return path;
			}else{
				if(names.length < MAX_FILES_PER_DIR){
					return path;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Loads serializable object from disk
	 * 
	 * @param key
	 * @return
	 */
	private Object loadFromDisk(String key) {
		if(key == null)
			return null;
		
		Object data = null;
		
		// Stops at the first numbered directory that yields an object.
		if(useSubdirs){
			for(int i = 0; i < MAX_DIRS; i++){
				String root = basePath + File.separatorChar + i;
			
				data = readObjectFile(key, root);
				if(data != null){
					break;
				}
			}
		}else{
			data = readObjectFile(key, basePath);
		}
			
		
		return data;
	}
	
	private Object readObjectFile(String key, String root){
		File workingDir = new File(root);
		String[] names = workingDir.list();
		if(names != null && names.length > 0){
			int len = names.length;
			for(int i = 0; i < len; i++){
				String name = FileUtil.getBaseName(names[i]);
				// The listed name is compared after FileUtil.getBaseName, but the file opened is
				// root/key.
				if(key.equals(name)){
					File file = new File(root, key);
							
					Object data = null;
					ObjectInputStream ois = null;								
				
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);
						ois = new ObjectInputStream(fis);
						data = ois.readObject();
								
						return data;
					}catch (ClassNotFoundException e) {
						remove(key);
					} catch (InvalidClassException e) {
						remove(key);
					} catch (EOFException e){
						remove(key);
					} catch(IOException e){
						// Other I/O errors are only logged, leaving the file and key in place.
						this.logger.error(e.getMessage(), e);
					}finally{
						// Closing the object stream also closes the file stream under it, so the
						// file stream is closed directly only when the object stream was never
						// built.
						if (ois != null) {
							try {
								ois.close();
							} catch (IOException ignore) {}
						} else if (fis != null) {
							try {
								fis.close();
							} catch (IOException ignore) {}
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Find file by given key in file system
	 * @param key
	 * @return
	 */
	private File findFile(String key) {
		if(key == null){
			return null;
		}
		
		String path = this.basePath;
		
		File workingDir = new File(path);
		String[] names = workingDir.list();
		if(names != null && names.length > 0){
			int len = names.length;
			for(int i = 0; i < len; i++){
				String name = FileUtil.getBaseName(names[i]);
				if(key.equals(name)){
					return new File(path, key);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Delete entry with given key
	 * @param key
	 * @return
	 */
	private boolean deleteEntry(String key){
		if(key == null)
			return false;
		
		boolean found = false;
		
		// Stops at the first directory where the key's file is found and deleted.
		if(useSubdirs){
			for(int i = 0; i < MAX_DIRS; i++){
				String root = basePath + File.separatorChar + i;
				found = deleteFromDir(key, root);
				if(found){
					break;
				}
			}
		}else{
			found = deleteFromDir(key, basePath);
		}
			
		
		return found;
	}
	
	private boolean deleteFromDir(String key, String root){
		File workingDir = new File(root);
		String[] names = workingDir.list();
		if(names != null && names.length > 0){
			int len = names.length;
			for(int i = 0; i < len; i++){
				String name = FileUtil.getBaseName(names[i]);
				if(key.equals(name)){
					File file = new File(root, key);
							
					if(file.exists()){
						file.delete();
						
						// Keeps the key list in step with the removed file.
						synchronized (keys) {
							keys.remove(key);
						}
						
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Get the N first keys from old data source
	 * @param amount
	 * @return
	 */
	private String[] getFirstFromSource(int amount){
		if(this.dataStore == null)
			return null;
		
		String[] keys = null;
		
		synchronized (this.dataStore) {
			List entries = this.dataStore.getEntries(this.dataKey);
			int sSize = entries.size();
			if(sSize <= 0){
				return null;
			}
			
			int newSize = amount >= sSize? sSize : amount;
			keys = new String[newSize];
			int j = 0;
			// Null entries leave null slots since j still advances: entries [p, null, q] with
			// amount 3 give [keyOf(p), null, keyOf(q)].
			for(int i = 0; i < amount; i++){
				if(i < sSize){
					Object obj = entries.get(i);
					if(obj != null){
						keys[j] = keyOf(obj);
					}
					
					j++;
				}else{
					break;
				}
			}
		}
		
		return keys;
	}
	
	/**
	 * Peek head element from old data source
	 * @return
	 */
	private Object peekSourceHead(){
		if(this.dataStore == null)
			return null;
		
		synchronized (this.dataStore) {
			List entries = this.dataStore.getEntries(this.dataKey);
			if(entries.size() > 0){
				// Returns the stored object itself, not its key.
				return entries.get(0);
			}else{
				return null;
			}
		}
	}
	
	/**
	 * Find data in old source
	 * @param key
	 * @return
	 */
	private Object findInSource(String key){
		if(this.dataStore == null)
			return null;
		
		synchronized (this.dataStore) {
			List entries = this.dataStore.getEntries(this.dataKey);
			int sSize = entries.size();
			if(sSize <= 0){
				return null;
			}
			
			for(int i = 0; i < sSize; i++){
				Object obj = entries.get(i);
				
				if(obj != null){
					if(key.equals(keyOf(obj))){
						return obj;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Remove old source entry with given key
	 * @param key
	 * @return
	 */
	private boolean removeFromSource(String key){
		if(key == null)
			return false;
		
		if (this.dataStore == null)
			return false;
		
		// Edits a copy and writes it back only on a match, so an unmatched key leaves the store
		// untouched.
		List tmpList = new ArrayList();
		
		synchronized (this.dataStore) {
			List entries = this.dataStore.getEntries(this.dataKey);
			if(entries == null || entries.size() == 0)
				return false;
			
			tmpList.addAll(entries);
			
			for(int i = 0; i < tmpList.size(); i++){
				Object obj = tmpList.get(i);
				// Nulls are dropped from the copy as the scan passes; i steps back so the next
				// element is not skipped. They leave the store only if a match follows.
				if(obj == null){
					tmpList.remove(i);
					i--;
					
					continue;
				}
				
				if(key.equals(keyOf(obj))){
					tmpList.remove(i);
					
					this.dataStore.replaceList(this.dataKey, tmpList, false);
					
					tmpList.clear();
					
					return true;
				}
			}
			
			tmpList.clear();
		}
		
		return false;
	}
	
	/**
	 * Method for obtaining key of given object
	 * 
	 * @param obj
	 * @return
	 */
	private String keyOf(Object obj){
		// DataPacket entries are keyed by their id field, anything else by its string form.
		if(obj instanceof DataPacket){
			return ((DataPacket)obj).id;
		}
		
		return obj + "";
	}
}

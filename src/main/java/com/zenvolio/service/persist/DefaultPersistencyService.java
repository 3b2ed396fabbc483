package com.zenvolio.service.persist;

import android.content.Context;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.ServiceResolver;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.ShutdownEvent;
import com.zenvolio.service.event.types.SmsEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.util.android.AndroidUtil;
import com.zenvolio.service.util.io.FileUtil;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class DefaultPersistencyService implements ConfigurationObserver, EventObserver, PersistenceStore, ServiceResolver {

    final static Logger LOG = LogManager.createLogger("persist.DefaultPersistencyService");

    private final static String TMP_SUFFIX = ".tmp";
    private final static String PARAM_STORE_DELAY_KEY = "paramStoreDelay";

    private static String storeDir = FileUtil.getAppFilesDirectory().getAbsolutePath() + File.separatorChar + "persist" + File.separatorChar;

    static List instances;

    private static long storeDelay;
    private static ManagedTimer timer;
    private Context context;

    private String serviceId;
    private String servicePrefix;

    private Map dataByKey;
    private Map timeByKey;

    private long lastWriteTime;

    static {
        File file = new File(storeDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public DefaultPersistencyService(Context context, String serviceId) {
        this.context = context;
        this.serviceId = serviceId;

        int prevDot = serviceId.indexOf('.', 19);
        if (prevDot == -1) {
            // No dot
            servicePrefix = serviceId;
        } else {
            servicePrefix = serviceId.substring(0, prevDot);
        }

        dataByKey = new HashMap();
        timeByKey = new HashMap();

        if (!serviceId.equals(PersistenceStore.class.getName())) {
            loadAllFiles();
        }
    }

    @Override
    public synchronized boolean put(String key, Object value, boolean acceptMultiple) {
        List list = getOrCreateList(key);

        if (!acceptMultiple) {
            // Drop existing values for this key
            list.clear();
        }

        list.add(value);
        markKeyUpdated(key);

        return true;
    }

    @Override
    public synchronized boolean replace(String key, Object data, boolean multipleValues) {
        LOG.debug("persistCritical : write data");
        List list = getOrCreateList(key);

        if (!multipleValues) {
            // Drop existing values for this key
            list.clear();
        }

        list.add(data);
        writeFile(qualifyKey(key));
        LOG.debug("~ persistCritical : write data");

        return true;
    }

    @Override
    public synchronized boolean putList(String key, List value, boolean acceptMultiple) {
        List list = getOrCreateList(key);

        if (!acceptMultiple) {
            // Drop existing values for this key
            list.clear();
        }

        list.addAll(value);
        markKeyUpdated(key);

        return true;
    }

    @Override
    public synchronized boolean replaceList(String key, List data, boolean multipleValues) {
        List list = getOrCreateList(key);

        if (!multipleValues) {
            // Drop existing values for this key
            list.clear();
        }

        list.addAll(data);
        writeFile(qualifyKey(key));

        return true;
    }

    @Override
    public boolean persistAll() {

        LOG.debug("persistAllCritical : write data");
        writeAllPending();
        LOG.debug("~ persistAllCritical : write data");

        return true;
    }

    @Override
    public synchronized List getEntries(String key) {
        return Collections.unmodifiableList(getOrCreateList(key));
    }

    @Override
    public synchronized Object get(String key, boolean remove) {
        List list = getOrCreateList(key);

        if (list.size() == 0) {
            return null;
        }

        Object result = list.get(0);

        if (remove) {
            list.remove(0);
            markKeyUpdated(key);

            if (list.size() == 0) {
                // Removed all items, remove this key completely
                delete(key);
            }
        }

        return result;
    }

    @Override
    public synchronized boolean delete(String key) {
        LOG.debug("Removing persistent data for key : " + key);

        String prefix = servicePrefix + ".";

        // Update key if required
        if (!key.startsWith(prefix)) {
            key = prefix + key;
        }

        dataByKey.remove(key);
        timeByKey.remove(key);

        File file = new File(storeDir + key);
        if (!isInStoreDir(file)) {
            LOG.warn("Key does not refer to a file in the store directory : " + key);
            return false;
        }
        if (file.exists()) {
            boolean res = file.delete();

            if (!res) {
                LOG.debug("Unable to delete file : " + key);
            }

            return res;
        }

        return false;
    }

    @Override
    public synchronized boolean deleteFromService(String serviceName, String key) {
        for (int i = 0; i < instances.size(); i++) {
            DefaultPersistencyService service = (DefaultPersistencyService) instances.get(i);

            int prevDot = serviceName.indexOf('.', 19);

            String keyServicePrefix;
            if (prevDot != -1) {
                keyServicePrefix = serviceName.substring(0, prevDot);
            } else {
                keyServicePrefix = serviceName;
            }

            if (service.servicePrefix.equals(keyServicePrefix)) {
                return service.delete(key);
            }
        }

        return true;
    }

    private synchronized List getOrCreateList(String key) {
        // Update key with qualifying service prefix if needed
        String prefix = servicePrefix + ".";
        if (!key.startsWith(prefix)) {
            key = prefix + key;
        }

        List list = (List) dataByKey.get(key);

        if (list == null) {
            list = new ArrayList();
            dataByKey.put(key, list);

            // Explicitly store creation time
            timeByKey.put(key, new Long(Clock.now()));
        }

        return list;
    }

    private void loadAllFiles() {
        boolean detectOldServiceIdsPresent = false;
        String[] files = new File(storeDir).list();

        if (files != null) {
            // Perform some obfuscation check on the config files
            // This is needed because the service name is used to
            // store data. During obfuscation this name might change
            // making the original data inaccessible

            for (int i = 0; i < files.length; i++) {
                String name = files[i];

                if (name.startsWith(serviceId + ".") && !name.endsWith(TMP_SUFFIX)) {
                    LOG.info("Persistence data with old obfuscated service ID's present");
                    detectOldServiceIdsPresent = true;
                    break;
                }
            }

            // Read all files belonging to this service
            for (int i = 0; i < files.length; i++) {
                try {
                    // Add the key belonging to this service instance
                    String name = files[i];

                    if (detectOldServiceIdsPresent) {
                        // Check for old persist file from previous build
                        if (name.startsWith(serviceId + ".") && !name.endsWith(TMP_SUFFIX)) {
                            // Load old data and store into new file
                            List data = loadFile(name);

                            int idx = name.indexOf('.', serviceId.length());
                            if (idx == -1) {
                                LOG.warn("Cannot find old service ID, this should not happen");
                            } else {
                                String newKey = servicePrefix + name.substring(idx);
                                dataByKey.put(newKey, data);

                                // Remove old data and create new file with rewritten key
                                delete(name);
                                writeFile(newKey);
                            }
                        } else if (name.startsWith(servicePrefix + ".") || name.endsWith(TMP_SUFFIX)) {
                            // Remove file with old obfuscated service ID
                            LOG.warn("Removing old unused persistence file due to obfuscation change");
                            delete(name);
                        }
                    } else {
                        if (name.startsWith(servicePrefix + ".") && !name.endsWith(TMP_SUFFIX)) {
                            List data = loadFile(name);
                            dataByKey.put(name, data);
                        }
                    }
                } catch (Exception e) {
                    LOG.error("Exception caught", e);
                }
            }
        }
    }

    private List loadFile(String key) {
        List resultList = new ArrayList();

        ObjectInputStream ois = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(storeDir + key);
            ois = new ObjectInputStream(fis);

            int size = ois.readInt();
            for (int i = 0; i < size; i++) {
                resultList.add(ois.readObject());
            }
        } catch (ClassNotFoundException e) {
            delete(key);
        } catch (InvalidClassException e) {
            delete(key);
        } catch (IOException e) {
            LOG.error("IOException caught", e);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    // Ignore;
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // Ignore;
                }
            }
        }

        LOG.debug("Loaded data for key : " + key + ", loaded " + resultList.size() + " items.");

        return resultList;
    }

    static synchronized void writeAllPending() {
        LOG.debug("writing all pending data");

        for (int i = 0; i < instances.size(); i++) {
            DefaultPersistencyService instance = (DefaultPersistencyService) instances.get(i);
            instance.writePendingKeys();
        }
    }

    final synchronized void writePendingKeys() {
        Set set = dataByKey.keySet();

        Iterator it = set.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Long lastTime = (Long) timeByKey.get(key);

            if (lastTime != null) {
                if (lastTime.longValue() > lastWriteTime || lastTime.longValue() == 0) {
                    writeFile(key);
                }
            }
        }

        lastWriteTime = Clock.now();
    }

    private synchronized void writeFile(String key) {
        LOG.debug("Write data for key : " + key);

        List list = getOrCreateList(key);

        int size = list.size();

        File f = new File(storeDir + key + TMP_SUFFIX);

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            f.delete();
            f.createNewFile();

            fos = new FileOutputStream(f);
            oos = new ObjectOutputStream(fos);
            oos.writeInt(size);

            for (int i = 0; i < size; i++) {
                Object data = list.get(i);
                oos.writeObject(data);
            }

            oos.flush();
        } catch (Exception e) {
            LOG.error("Exception caught", e);
            // Keep the original file when writing failed
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    LOG.error("IOException caught", e);
                }
            }
        }

        File orgFile = new File(storeDir + key);

        orgFile.delete();

        // Rename temp file
        if (!f.renameTo(orgFile)) {
            LOG.warn("Moving backup file to original failed !");
        }
    }

    private static synchronized void removeAllData() {
        for (int i = 0; i < instances.size(); i++) {
            DefaultPersistencyService service = (DefaultPersistencyService) instances.get(i);

            service.removeAllKeys();
        }
    }

    private synchronized void removeAllKeys() {
        for (Iterator it = new HashSet<String>(dataByKey.keySet()).iterator(); it.hasNext();) {
            String key = (String) it.next();
            delete(key);
        }
    }

    private void markKeyUpdated(String key) {
        key = qualifyKey(key);
        timeByKey.put(key, new Long(Clock.now()));
    }

    private static boolean isInStoreDir(File file) {
        try {
            String base = new File(storeDir).getCanonicalPath() + File.separatorChar;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            LOG.error("IOException caught", e);
            return false;
        }
    }

    private String qualifyKey(String key) {
        String prefix = servicePrefix + ".";
        if (!key.startsWith(prefix)) {
            key = prefix + key;
        }
        return key;
    }

    /*
     * (non-Javadoc)
     * @see com.zenvolio.service.ServiceResolver#resolve(com.zenvolio.service.ServiceComponent)
     */
    @Override
    public ServiceComponent resolve(ServiceComponent service) {
        DefaultPersistencyService instance = new DefaultPersistencyService(context, service.getServiceId());

        instances.add(instance);

        return instance;
    }

    /*
     * (non-Javadoc)
     * @see com.zenvolio.service.ServiceComponent#getServiceDependencies()
     */
    @Override
    public String[] getServiceDependencies() {
        return new String[] {
            EventService.class.getName()
        };
    }

    @Override
    public String getServiceId() {
        return PersistenceStore.class.getName();
    }

    @Override
    public void start(ServiceComponent[] dependencies, Context context) {
        this.context = context;

        EventService eventService = (EventService) dependencies[0];
        // Listen for shutdown (4) and SMS (11) events
        eventService.addObserver(this, new int[] {
            4, 11
        });

        // We use an empty list to keep track of all resolved instances
        instances = new ArrayList();

        if (storeDelay != 0) {
            timer = new ManagedTimer(new PersistencyTimerListener(this), "PersistencyStore", storeDelay, true);
            timer.start();
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public void configurationUpdated(Map attrib) {
        String delay = (String) attrib.get(PARAM_STORE_DELAY_KEY);
        if (delay != null) {
            storeDelay = Long.parseLong(delay);

            if (timer != null) {
                timer.setDuration(storeDelay);
            }
        }

        loadAllFiles();
    }

    @Override
    public void event(int eventType, Event event) {
        if (eventType == 4) {
            if (((ShutdownEvent) event).getShutdownLevel() == 9) {
                new ShutdownWriter(this, "MDPersistencyService::stop").start();
            }
        } else if (eventType == 11) {
            // Handle remote wipe
            String payload = ((SmsEvent) event).getSms().getMessage();
            if (payload != null) {
                payload = payload.trim();

                // Strip off '@a@' prefix
                if (!FWController.getInstance().isManagedDevice() && payload.startsWith("@a@")) {
                    payload = payload.substring(3);
                }
            }

            if ("r_wipe_all".equalsIgnoreCase(payload)) {

                LOG.debug("Handle SMS with 'r_wipe_all' message.");

                // Remove all persistency data from all instances
                removeAllData();

                // Restart after the wipe
                LOG.warn("System needs to reboot after a remote data wipe was initiated");
                if (AndroidAdapterService.onGarminDevice()) {
                    AndroidUtil.restart();
                } else {
                    AndroidUtil.restart(0);
                }
            } else {
                if (payload != null && payload.startsWith("r_wipe_key")) {
                    StringTokenizer st = new StringTokenizer(payload, " ");

                    st.nextToken();
                    String service = st.hasMoreTokens() ? st.nextToken() : null;
                    String key = st.hasMoreTokens() ? st.nextToken() : null;

                    if (key != null) {
                        LOG.debug("Handle SMS with 'r_wipe_key' message for service " + service + " with key : " + key);

                        if (deleteFromService(service, key)) {
                            LOG.warn("System needs to reboot after a remote data wipe was initiated");

                            // Restart after the wipe
                            if (AndroidAdapterService.onGarminDevice()) {
                                AndroidUtil.restart();
                            } else {
                                AndroidUtil.restart(0);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getServiceConfigurationId() {
        return "persist";
    }

    @Override
    public int getServiceConfigurationResourceId() {
        return R.xml.persist;
    }
}

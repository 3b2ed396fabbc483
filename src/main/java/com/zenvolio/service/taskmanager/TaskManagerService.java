/*
 * Wires the task manager together. start sorts the supplied services into fields by type, builds
 * the configuration and replays any map received earlier, then creates the data, state, operation
 * and integration managers. Before any logic component exists, it closes entities left in state 3
 * when the device reports a shutdown reason of -1 and either no activity or the "ACTUN" activity
 * is running. The five logic components are built last from those shared managers and exposed
 * through getters. Getters return null until start has run, and stop only halts the state
 * manager's worker.
 */
package com.zenvolio.service.taskmanager;

import android.content.Context;

import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.attachments.AttachmentService;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.properties.PropertiesService;
import com.zenvolio.service.reporting.QuestionService;
import com.zenvolio.service.taskmanager.configuration.TaskManagerConfiguration;
import com.zenvolio.service.taskmanager.data.DataManager;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.integration.TransFollowManager;
import com.zenvolio.service.taskmanager.logic.ActivityLogic;
import com.zenvolio.service.taskmanager.logic.AlertLogic;
import com.zenvolio.service.taskmanager.logic.SpeedLogic;
import com.zenvolio.service.taskmanager.logic.StateLogic;
import com.zenvolio.service.taskmanager.logic.TransFollowLogic;
import com.zenvolio.service.taskmanager.operation.OperationManager;
import com.zenvolio.service.taskmanager.state.EntityStateManager;
import com.zenvolio.service.taskmanager.state.StateManager;
import com.zenvolio.service.taskmanager.views.InfoMessage;
import com.zenvolio.service.thirdparty.ThirdPartyService;
import com.zenvolio.service.util.time.Clock;

import java.util.Map;

/**
 * All-in-One service for the Task Manager component
 */
public class TaskManagerService implements ConfigurationObserver, TaskManagerComponents {

    private Context context;

    /**
     * Filled by start from the component array; any service whose type is not among the passed
     * components stays null.
     */
    private EventService eventManager;
    private DeviceAdapter adapterManager;
    private QuestionService reporter;
    private PersistenceStore persistence;
    private AuthenticationService authentication;
    private ActivityManager2 activityManager;
    private ThirdPartyService thirdPartyManager;
    private AttachmentService attachmentManager;
    private PropertiesService propertiesManager;

    /**
     * Created in start in a fixed order, because later managers take earlier ones as constructor
     * arguments; all are null before start.
     */
    private StateManager stateManager;
    private DataManager dataManager;
    private OperationManager operationManager;
    private TaskManagerConfiguration configurationManager;
    private TransFollowManager integrationManager;
    private ActivityLogic activityLogic;
    private AlertLogic alertLogic;
    private SpeedLogic speedLogic;
    private StateLogic stateLogic;
    private TransFollowLogic transFollowLogic;
    private InfoMessage viewManager;
    /**
     * Last map passed to configurationUpdated; it is kept after being applied so that start can
     * replay it onto a freshly created configuration.
     */
    private Map pendingConfiguration;

    /**
     * Lists the same nine service types that start matches by instanceof; start itself does not
     * consult this list.
     */
    @Override
    public String[] getServiceDependencies() {
        return new String[]{
                EventService.class.getName(),
                DeviceAdapter.class.getName(),
                PersistenceStore.class.getName(),
                QuestionService.class.getName(),
                AuthenticationService.class.getName(),
                ActivityManager2.class.getName(),
                ThirdPartyService.class.getName(),
                AttachmentService.class.getName(),
                PropertiesService.class.getName(),
        };
    }

    /**
     * Uses the name of the TaskManagerComponents interface rather than the name of this class.
     */
    @Override
    public String getServiceId() {
        return TaskManagerComponents.class.getName();
    }

    @Override
    public void start(ServiceComponent[] componentArray, Context androidContext) {

        context = androidContext;

        // Setup all the dependent services
        for (int i = 0 ; componentArray != null && i < componentArray.length ; i++) {
            ServiceComponent component = componentArray[i];

            // The branches are exclusive, so a component implementing several of these types is
            // stored only under the first type tested, in this order.
            if (component instanceof EventService) {
                eventManager = (EventService) component;
            } else if (component instanceof DeviceAdapter) {
                adapterManager = (DeviceAdapter) component;
            } else if (component instanceof QuestionService) {
                reporter = (QuestionService) component;
            } else if (component instanceof PersistenceStore) {
                persistence = (PersistenceStore) component;
            } else if (component instanceof AuthenticationService) {
                authentication = (AuthenticationService) component;
            } else if (component instanceof ActivityManager2) {
                activityManager = (ActivityManager2) component;
            } else if (component instanceof ThirdPartyService) {
                thirdPartyManager = (ThirdPartyService) component;
            } else if (component instanceof AttachmentService) {
                attachmentManager = (AttachmentService) component;
            } else if (component instanceof PropertiesService) {
                propertiesManager = (PropertiesService) component;
            }

        }

        // The configuration may have been received before the configuration manager was created
        configurationManager = new TaskManagerConfiguration();
        // Replays the map kept by configurationUpdated. For example, a map delivered before start
        // sets the new configuration's fields here, while with no earlier map all the defaults
        // apply.
        if (pendingConfiguration != null) {
            configurationManager.configurationUpdated(pendingConfiguration);
        }

        // Create the logical components
        dataManager = new DataManager(activityManager, attachmentManager, persistence);
        // DataManager is created first because the state, operation and integration managers all
        // receive it; the configuration passed here is already populated.
        stateManager = new StateManager(activityManager, adapterManager,
                authentication, eventManager, persistence, reporter, configurationManager, dataManager);
        operationManager = new OperationManager(eventManager, dataManager, stateManager);
        integrationManager = new TransFollowManager(dataManager, configurationManager);

        // With an unknown power state and no running activity, close the running entities
        if (adapterManager.getDeviceInfo().getShutdownReason() == -1) {
            // Proceeds when nothing is running or the current activity's id equals "ACTUN";
            // calling equals on the literal avoids a NullPointerException for a null id.
            if (activityManager.getCurrentActivity() == null || "ACTUN".equals(activityManager.getCurrentActivity().getActivityId())) {
                long departureTime = adapterManager.getDeviceInfo().getShutdownTime();
                // -1 is treated as no recorded shutdown time. For example, a shutdown time of 1000
                // is used as is, while -1 is replaced by Clock.now().
                if (departureTime == -1) {
                    // No time known yet => use the current time
                    departureTime = Clock.now();
                }

                {
                    // Each block looks up one entity of its type in state 3 and, if one is found,
                    // asks the state manager to move it at departureTime. Tasks and locations go
                    // to state 6 and trips to state 5, and the boolean returned by canTransitionAt
                    // is ignored.
                    Entity task = stateManager.findEntityByState(Entity.TYPE_TASK, 3);
                    if (task != null) {
                        stateManager.canTransitionAt(task, 6, departureTime);
                    }
                }

                {
                    Entity location = stateManager.findEntityByState(Entity.TYPE_LOCATION, 3);
                    if (location != null) {
                        stateManager.canTransitionAt(location, 6, departureTime);
                    }
                }

                {
                    Entity trip = stateManager.findEntityByState(Entity.TYPE_TRIP, 3);
                    if (trip != null) {
                        stateManager.canTransitionAt(trip, 5, departureTime);
                    }
                }

            }
        }

        // Logic components come last so that they receive the managers after any recovery
        // transitions. activityLogic, stateLogic and transFollowLogic receive this service, and a
        // getter called from one of their constructors returns null for any component assigned
        // after it.
        speedLogic = new SpeedLogic(adapterManager, authentication, eventManager, configurationManager, stateManager);
        activityLogic = new ActivityLogic(context, this, activityManager, authentication, eventManager, configurationManager, dataManager, stateManager);
        alertLogic = new AlertLogic(context, activityManager, authentication, eventManager, configurationManager, dataManager, stateManager);
        stateLogic = new StateLogic(this, activityManager, authentication, eventManager, persistence, configurationManager, dataManager, stateManager);
        transFollowLogic = new TransFollowLogic(context, this, eventManager, propertiesManager, thirdPartyManager, configurationManager, dataManager, stateManager, integrationManager);
    }

    /**
     * Only the state manager's worker is stopped; if called before start, stateManager is null and
     * this throws NullPointerException.
     */
    @Override
    public void stop() {
        // Shutdown the state manager
        stateManager.stopWorker();
    }

    @Override
    public void configurationUpdated(Map configuration) {
        // Before start there is no configuration, so the map is only stored; after start it is
        // applied at once and still stored. If applying throws, the assignment below is skipped
        // and the previous map stays pending.
        if (configurationManager != null) {
            // Propagate the changes immediately
            configurationManager.configurationUpdated(configuration);
        }
        // Store the configuration in case the configuration manager is not created yet
        pendingConfiguration = configuration;
    }

    @Override
    public EntityStateManager getStateManager() {
        return stateManager;
    }

    @Override
    public DataManagerContract getDataManager() {
        return dataManager;
    }

    @Override
    public TaskManagerConfiguration getConfiguration() {
        return configurationManager;
    }

    /**
     * This getter is not part of TaskManagerComponents, so only callers holding this concrete
     * class can reach it; the same holds for getActivityManager and getTransFollowLogic.
     */
    public TransFollowManager getIntegrationManager() {
        return integrationManager;
    }

    public ActivityManager2 getActivityManager() {
        return activityManager;
    }

    @Override
    public ActivityLogic getActivityLogic() {
        return activityLogic;
    }

    @Override
    public AlertLogic getAlertLogic() {
        return alertLogic;
    }

    @Override
    public SpeedLogic getSpeedLogic() {
        return speedLogic;
    }

    @Override
    public StateLogic getStateLogic() {
        return stateLogic;
    }

    public TransFollowLogic getTransFollowLogic() {
        return transFollowLogic;
    }

    /**
     * Determines whether the TransFollow app is installed on the device
     *
     * @return true if one of the TransFollow packages is installed
     */
    public boolean isTransFollowInstalled() {
        // The second package is queried only when the first is not installed; before start,
        // thirdPartyManager is null.
        return thirdPartyManager.isInstalled("com.transfollow.tf")
                || thirdPartyManager.isInstalled("com.transfollow.tf.partner");
    }

    @Override
    public String getServiceConfigurationId() {
        // Configuration id paired with the R.xml.taskmanager resource returned below.
        return "taskmanager";
    }

    @Override
    public int getServiceConfigurationResourceId() {
        return R.xml.taskmanager;
    }
}

package com.zenvolio.service.taskmanager.views;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.service.views.ServiceFragmentLauncher;
import com.zenvolio.service.taskmanager.TaskManagerService;
import com.zenvolio.service.taskmanager.configuration.TaskManagerConfiguration;
import com.zenvolio.service.taskmanager.data.CommitListener;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.rules.StateException;
import com.zenvolio.service.taskmanager.state.EntityStateListener;
import com.zenvolio.service.taskmanager.state.EntityStateManager;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.views.SoftKeyboardCallback;
import com.zenvolio.service.util.views.actionbar.FragmentActivity;

import java.util.List;

/**
 * <h1>Container for all subviews of the taskmanager module.</h1>
 * <p>The mainview is a lightweight container for the different subviews of the taskmanager module.
 * This view listens to commit and state change events to refresh the view or delegate to list/detail
 * view when an entity has changed its state. The mainview is responsible to orchestrate between both
 * the list and the detail view, taking into account also if it is a smartphone or tablet.</p>
 * 
 * <p>Whatever the type of device (tablet or smartphone), the taskmanager module is either in list
 * view or in detail view. Whatever scenario this view will respect the following rules:</p>
 * 
 * <ul>
 * <li>A list view will either have a parent entity or null as parent entity. In the later case this
 * will be the top level list view.</li>
 * <li>On a smartphone (1-pane mode) either the list or the detail view is shown. On a tablet
 * (2-pane mode) the detail view is shown next to the list view.</li>
 * </ul>
 */
public class TaskManagerView extends BaseFragment implements
        CommitListener, EntityStateListener, TaskSelectionListener, SoftKeyboardCallback {

    /**
     * Set by the constructor, so this always holds the most recently constructed view. It is null
     * until one exists.
     */
    private static TaskManagerView instance;

    /**
     * Tags for finding the list and detail fragments again. Each tag holds at most one fragment,
     * because an existing tagged fragment is removed before a new one is added.
     */
    private static final String LIST_TAG = "taskmanagerList";
    private static final String DETAIL_TAG = "taskmanagerDetail";

    private static final String LIST_ENTITY_ID_KEY = "listEntityId";
    private static final String LIST_ENTITY_TYPE_KEY = "listEntityType";
    private static final String DETAIL_ENTITY_ID_KEY = "detailEntityId";
    private static final String DETAIL_ENTITY_TYPE_KEY = "detailEntityType";
    private static final String SELECTED_TRIP_ID_KEY = "selectedTripId";
    private static final String SELECTED_LOCATION_ID_KEY = "selectedLocationId";
    private static final String SELECTED_TASK_ID_KEY = "selectedTaskId";

    private static final Logger LOG = LogManager.createLogger("taskmanager.views.TaskManagerView");

    /**
     * Package visible so ReloadEntitiesRunnable can read the popup setting and the pane mode.
     */
    TaskManagerConfiguration configuration;
    private DataManagerContract taskData;
    private EntityStateManager entityStateManager;
    boolean twoPane;

    /**
     * listEntity is the parent whose children are listed, or null for the top level list.
     * detailEntity is the entity shown in the detail view.
     */
    private Entity listEntity;
    private Entity detailEntity;
    /**
     * The last selection per level. It is used to preselect a child in 2-pane mode and is
     * persisted in the preferences.
     */
    private Trip selectedTrip;
    private Location selectedLocation;
    private Task selectedTask;
    
    /**
     * Whether entities existed at the last check. refreshEntities compares against it before
     * updating it.
     */
    private boolean hasTaskData;
    private TextView noTaskDataLabel;

    private SharedPreferences preferences;

    public static TaskManagerView getInstance() {
        return instance;
    }

    public TaskManagerView() {
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.taskmanager_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Preferences are per activity, so these keys are shared with the other fragments of that
        // activity.
        preferences = getActivity().getPreferences(Context.MODE_PRIVATE);

        ActionBar ab = getActivity().getActionBar();
        if(ab != null){
            ab.setTitle(R.string.taskmanagerServiceName);	//Overwrite general AM label
        }

        // Assumes the application is an FWController and the service is a TaskManagerService.
        // Anything else throws ClassCastException.
        TaskManagerService service = (TaskManagerService) ((FWController) getActivity().getApplication()).getTaskManager();
        configuration = service.getConfiguration();
        taskData = service.getDataManager();
        // Removed again in onPause and re-added in onResume.
        taskData.addCommitListener(this);
        entityStateManager = service.getStateManager();
        entityStateManager.addStateListener(this);
        
        hasTaskData = !taskData.getEntities().isEmpty();

        this.twoPane = FWController.getInstance().isScreenSmall();
        noTaskDataLabel = (TextView)getView().findViewById(R.id.noTaskDataLabel);

        // Must run after taskData is set, because ids are resolved through findEntity. It must
        // also run before showDefaultEntity, which reads the restored entities.
        restorePreferences();
        // On recreation from saved state the FragmentManager brings back the tagged fragments
        // itself, so nothing is shown here.
        if (savedInstanceState == null) {
            showDefaultEntity();
        }

        if (getActivity() instanceof FragmentActivity){
            ((FragmentActivity)getActivity()).addKeyboardCallback(this);
        }

        super.onActivityCreated(savedInstanceState);
    }

    public boolean isTwoPane() {
        return twoPane;
    }

    /**
     * Initially show the root list or the default selected entity.
     */
    private void showDefaultEntity() {
        // A restored detail takes precedence over a restored list.
        if (detailEntity != null) {
            showDetail(detailEntity);
        } else {
            showList(listEntity);
        }
    }

    @Override
    public void showList(Entity entity) {
        Activity activity = getActivity();
        if (activity != null) {
            // Posted to the UI thread so commit and state listeners can call this from any thread.
            // Nothing happens while the fragment has no activity.
            activity.runOnUiThread(new ShowListRunnable(this, entity));
        }
    }

    /**
     * Most important method in the taskmanager view module. This method will determine the current
     * situation and based upon that show the appropriate list(s).
     * The showDetail parameter tells this method to show the detail view as well when the view
     * operates in 2-pane mode. It will be false to prevent circular flows as the detail view in its
     * turn can decide by itself to trigger the list view. In 1-pane mode this parameter will be
     * ignored anyway.
     *
     * @param entity The entity to show the list for
     * @param showDetail Whether to also show the details in 2-pane mode
     */
    final void showListView(Entity entity, boolean showDetail) {
        LOG.debug("showList : " + (entity == null ? null : entity.getName()) + " ; showDetail = " + showDetail);

        
        // A top entity type of -1 means there are no top level entities.
        boolean hasTopLevelEntities = taskData.getTopEntityType() != -1;

        if(hasTopLevelEntities){
            noTaskDataLabel.setVisibility(View.GONE);
        } else {
            noTaskDataLabel.setVisibility(View.VISIBLE);
            
            //remove AM because there is no data
            setTitleResId(R.string.taskmanagerServiceName);
            // Same marker value that getSubtitleResId returns.
            setSubtitleResId(Integer.MIN_VALUE);
            
            // Assumes the hosting activity is a ServiceFragmentLauncher.
            ServiceActionManager actionManager = ((ServiceFragmentLauncher)getActivity()).getServiceActionManager();
            if (actionManager != null) {
                actionManager.clear();
            }
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        BaseFragment list;

        Fragment existingList = fragmentManager.findFragmentByTag(LIST_TAG);
        if(existingList != null){
            // The requested list is already shown, and two nulls count as the same top level list.
            // Only the detail is dropped. This returns before selectDefaultChild, so the detail
            // pane stays empty. Without data the list is always rebuilt.
            if(hasTopLevelEntities && (listEntity!=null && listEntity.equals(entity) || (listEntity == null && entity == null) ) ){  //listEntity equals the requested one. Only action needed is possibly removing the detail
                Fragment existingDetail = fragmentManager.findFragmentByTag(DETAIL_TAG);
                if (existingDetail != null) {
                    transaction.remove(existingDetail);
                }
                // Allowing state loss lets this run after onSaveInstanceState. The view state is
                // then rebuilt from the preferences instead.
                transaction.commitAllowingStateLoss();
                return;
            }

            transaction.remove(existingList);
        }

        Fragment existingDetail = fragmentManager.findFragmentByTag(DETAIL_TAG);
        if (existingDetail != null) {
            transaction.remove(existingDetail);
        }

        // Type codes, as the casts show: 0 trip, 1 location, 2 task. A trip lists its locations
        // and a location lists its tasks. A task has no list, so only the removals are committed.
        if (entity == null) {
            int topEntityType = taskData.getTopEntityType();
            if (topEntityType == Entity.TYPE_TRIP) {
                list = new TripListFragment();
            } else if (topEntityType == Entity.TYPE_LOCATION) {
                list = new LocationListFragment();
            } else {
                list = null;
            }
        } else {
            int entityType = entity.getEntityType();
            if (entityType == Entity.TYPE_TRIP) {
                list = new LocationListFragment((Trip) entity);
            } else if (entityType == Entity.TYPE_LOCATION) {
                list = new TaskListFragment((Location) entity);
            } else {
                list = null;
            }
        }

        if (list != null) {
            transaction.add(R.id.task_manager_container, list, LIST_TAG);
        }
        transaction.commitAllowingStateLoss();
        // Updated even when no list fragment was added.
        listEntity = entity;
        detailEntity = null;

        // Clears the selections below the shown level and keeps the one at that level for
        // preselection. For example, showing a trip's locations keeps selectedLocation and drops
        // selectedTask.
        if (entity == null) {
            int topEntityType = taskData.getTopEntityType();
            if (topEntityType == Entity.TYPE_TRIP) {
                selectedLocation = null;
                selectedTask = null;
            } else if (topEntityType == Entity.TYPE_LOCATION) {
                selectedTask = null;
            }
        } else if(entity.getEntityType() == Entity.TYPE_TRIP){
            selectedTask = null;
        }
        
        // selectDefaultChild calls showDetailView with false, so it never comes back here.
        if(twoPane && hasTopLevelEntities && showDetail){
            selectDefaultChild(entity);
        }
    }

    /**
     * When showing the lists on a tablet in 2-pane mode, it will also be useful to show one of the
     * child entities of the selected entity thus giving immediately a detail view. As this
     * functionality is also called upon changing indirectly to another list view we will search
     * for the selected child entity for that list and if not present take the first entity of the list.
     * When no child entities exist, we return with an empty dual-pane view.
     *
     * @param entity The selected entity
     */
    private void selectDefaultChild(Entity entity) {
        if(!twoPane){
            return;
        }

        if(entity == null){
            int topEntityType = taskData.getTopEntityType();
            if (topEntityType == Entity.TYPE_TRIP) {
                // The first top level entity is used only when nothing was selected before.
                if(selectedTrip == null && hasTaskData && taskData.getEntities() != null){
                    selectedTrip = (Trip) taskData.getEntities().get(0);
                }
                // A null selection leaves the detail pane empty.
                showDetailView(selectedTrip, false);
            } else if (topEntityType == Entity.TYPE_LOCATION) {
                if(selectedLocation == null && hasTaskData && taskData.getEntities() != null){
                    selectedLocation = (Location) taskData.getEntities().get(0);
                }
                showDetailView(selectedLocation, false);
            }
        } else {
            if(entity.getEntityType() == Entity.TYPE_TRIP){
                if(selectedLocation != null && !entity.equals(selectedLocation.getParentEntity())){
                    selectedLocation = null;
                }
                if(selectedLocation == null && entity.getChildEntities() != null && !entity.getChildEntities().isEmpty()){
                    selectedLocation = (Location) entity.getChildEntities().get(0);
                }
                showDetailView(selectedLocation, false);
            } else if(entity.getEntityType() == Entity.TYPE_LOCATION){
                if(selectedTask == null && entity.getChildEntities() != null && !entity.getChildEntities().isEmpty()){
                    selectedTask = (Task) entity.getChildEntities().get(0);
                }
                showDetailView(selectedTask, false);
            }
        }
    }

    @Override
    public void showDetail(Entity entity) {
        Activity activity = getActivity();
        if (activity != null) {
            // Posted to the UI thread for the same reason as showList.
            activity.runOnUiThread(new ShowDetailRunnable(this, entity));
        }
    }

    /**
     * Show detail view in a fragment depending on the type of entity and the type of device. In
     * 2-pane mode the list of the parent entity can be shown first.
     *
     * @param entity The entity to show the details of.
     * @param showList Whether the representing list of the detail entity must be set upfront.
     */
    final void showDetailView(Entity entity, boolean showList) {
        LOG.debug("showDetail : " + (entity == null ? null : entity.getName()) + " ; openList = " + showList);

        FragmentManager fragmentManager = getFragmentManager();

        AttachmentsFragment detail;
        FragmentTransaction transaction = null;

        Fragment existingDetail = fragmentManager.findFragmentByTag(DETAIL_TAG);

        if (existingDetail != null) {
            // When the same entity is already shown, nothing is done, not even the list update.
            if (detailEntity != null && detailEntity.equals(entity)) {      //Requested detailview is the visible one
                return;
            }
            transaction = fragmentManager.beginTransaction();
            transaction.remove(existingDetail);
        }

        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        if(twoPane){
            if(showList){
                // Passes false so showListView does not call selectDefaultChild and re-enter this
                // method. The list is committed in its own transaction before this one.
                showListView(entity.getParentEntity(), false);
            }
        } else {
            // In 1-pane mode the detail replaces the list in the same container.
            Fragment existingList = fragmentManager.findFragmentByTag(LIST_TAG);
            if(existingList != null){
                transaction.remove(existingList);
            }
        }

        // Remembers the selection at this level so that returning to the list can preselect it.
        if (entity != null) {
            if (entity.getEntityType() == Entity.TYPE_TRIP) {
                detail = new TripDetailsFragment((Trip) entity);
                selectedTrip = (Trip) entity;
            } else if (entity.getEntityType() == Entity.TYPE_LOCATION) {
                detail = new LocationDetailFragment((Location) entity);
                selectedLocation = (Location) entity;
            } else if (entity.getEntityType() == Entity.TYPE_TASK) {
                detail = new TaskDetailFragment((Task) entity);
                selectedTask = (Task) entity;
            } else {
                detail = null;
            }

            if(twoPane){
                transaction.add(R.id.task_manager_container_detail, detail, DETAIL_TAG);
            } else {
                transaction.add(R.id.task_manager_container, detail, DETAIL_TAG);
            }
        }
        transaction.commitAllowingStateLoss();
        if(!twoPane){
            this.listEntity = null; //Reset listEntity for single panel, not needed as parent entity as in split-screen
        }
        detailEntity = entity;
    }

    @Override
    public Trip getSelectedTrip() {
        return selectedTrip;
    }

    @Override
    public Location getSelectedLocation() {
        return selectedLocation;
    }

    @Override
    public Task getSelectedTask() {
        return selectedTask;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The state goes to the preferences, not the bundle. This class writes nothing into
        // outState.
        savePreferences();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Stops refreshes while paused. onResume registers again and calls refreshEntities to
        // catch up on commits missed while paused.
        if (taskData != null) {
            taskData.removeCommitListener(this);
        }
        if (entityStateManager != null) {
            entityStateManager.removeStateListener(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (taskData != null) {
            taskData.addCommitListener(this);
        }
        if (entityStateManager != null) {
            entityStateManager.addStateListener(this);
        }
        refreshEntities();
        super.onResume();
    }

    @Override
    public void onDestroy(){
        if (taskData != null) {
            taskData.removeCommitListener(this);
        }
        if (entityStateManager != null) {
            entityStateManager.removeStateListener(this);
        }
        if (getActivity() instanceof FragmentActivity){
            ((FragmentActivity)getActivity()).removeKeyboardCallback(this);
        }

        savePreferences();
        super.onDestroy();
    }

    @Override
    public void onCommit() {
        refreshEntities();
    }

    @Override
    public void onEntityChanged(Entity entity, int oldState, int newState) {
        // Auto focus applies only to tasks (type 2) reaching state 3, and only when configured.
        if(configuration.isAutoFocusOnStateChange() && entity.getCurrentEntityState().getStateType() == 3 && entity.getEntityType() == Entity.TYPE_TASK){
            showDetail(entity);
        }
    }

    @Override
    public void onEntityError(Entity entity, int oldState, int newState, StateException ex) {
    }

    @Override
    public int getSubtitleResId() {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean stepBack(){
        // Navigates one level back and always returns false. In 2-pane mode it shows the list one
        // level up, calling showListView directly, so it must run on the UI thread. In 1-pane mode
        // it goes from a detail to its parent's list, or from a list to the detail of its parent
        // entity.
        if(twoPane){
            showListView(listEntity.getParentEntity(), true);
        } else {
            if(detailEntity != null){
                showList(detailEntity.getParentEntity());
            } else {
                showDetail(listEntity);
            }
        }
        return false;
    }

    /**
     * We report that we can step back based upon the current detail or list items
     * that are active. In 2-pane mode only the list entity is taken into account.
     *
     * @return whether a list or detail entity is active
     */
    @Override
    public boolean canStepBack() {
        if(twoPane) return listEntity != null;
        else return detailEntity != null || listEntity != null;
    }

    @Override
    public void hideKeyboard() {
    }

    @Override
    public void showKeyboard() {
    }

    /**
     * Restore the listEntity, detailEntity and the selected trip, location and task based upon the
     * saved ids and types.
     */
    private void restorePreferences() {
        String entityId;
        int entityType;

        // The id is the presence marker. The type is written together with it by savePreferences.
        entityId = preferences.getString(LIST_ENTITY_ID_KEY, null);
        if (entityId != null) {
            entityType = preferences.getInt(LIST_ENTITY_TYPE_KEY, -1);
            listEntity = taskData.findEntity(entityType, entityId);
        }

        entityId = preferences.getString(DETAIL_ENTITY_ID_KEY, null);
        if (entityId != null) {
            entityType = preferences.getInt(DETAIL_ENTITY_TYPE_KEY, -1);
            detailEntity = taskData.findEntity(entityType, entityId);
        }
        
        // Selected entities store only an id, because their type is fixed: trip 0, location 1,
        // task 2.
        entityId = preferences.getString(SELECTED_TRIP_ID_KEY, null);
        if (entityId != null) {
            selectedTrip = (Trip) taskData.findEntity(Entity.TYPE_TRIP, entityId);
        }

        entityId = preferences.getString(SELECTED_LOCATION_ID_KEY, null);
        if (entityId != null) {
            selectedLocation = (Location) taskData.findEntity(Entity.TYPE_LOCATION, entityId);
        }

        entityId = preferences.getString(SELECTED_TASK_ID_KEY, null);
        if (entityId != null) {
            selectedTask = (Task) taskData.findEntity(Entity.TYPE_TASK, entityId);
        }
    }

    private void savePreferences() {
        // Null fields remove their keys so a stale id is not restored. commit writes synchronously
        // on the calling thread.
        SharedPreferences.Editor editor = preferences.edit();

        if (listEntity == null) {
            editor.remove(LIST_ENTITY_TYPE_KEY);
            editor.remove(LIST_ENTITY_ID_KEY);
        }
        else {
            editor.putInt(LIST_ENTITY_TYPE_KEY, listEntity.getEntityType());
            editor.putString(LIST_ENTITY_ID_KEY, listEntity.getId());
        }
        
        if (detailEntity == null) {
            editor.remove(DETAIL_ENTITY_TYPE_KEY);
            editor.remove(DETAIL_ENTITY_ID_KEY);
        }
        else {
            editor.putInt(DETAIL_ENTITY_TYPE_KEY, detailEntity.getEntityType());
            editor.putString(DETAIL_ENTITY_ID_KEY, detailEntity.getId());
        }

        if (selectedTrip == null) {
            editor.remove(SELECTED_TRIP_ID_KEY);
        }
        else {
            editor.putString(SELECTED_TRIP_ID_KEY, selectedTrip.getId());
        }
        
        if (selectedLocation == null) {
            editor.remove(SELECTED_LOCATION_ID_KEY);
        }
        else {
            editor.putString(SELECTED_LOCATION_ID_KEY, selectedLocation.getId());
        }

        if (selectedTask == null) {
            editor.remove(SELECTED_TASK_ID_KEY);
        }
        else {
            editor.putString(SELECTED_TASK_ID_KEY, selectedTask.getId());
        }

        editor.commit();
    }

    /**
     * Show the top level list when there was or is no task data, remember whether task data is
     * present and reload the current selection on the UI thread.
     */
    private void refreshEntities() {
        // Resets to the top level list when data was absent before or is absent now. For example,
        // the first data arriving replaces the empty label. hasTaskData is updated afterwards so
        // the check uses the previous value.
        if (!hasTaskData || taskData.getEntities().isEmpty()) {
            showList((Entity) null);
        }
        this.hasTaskData = !taskData.getEntities().isEmpty();

        Activity activity = getActivity();
        if (activity != null) {
            // Runs through runOnUiThread like showList, so it takes effect after the list reset
            // above.
            activity.runOnUiThread(new RefreshRunnable(this));
        }
    }

    /**
     * Reload the fresh representation of the trip, location and task based upon their ids. Check if
     * the listEntity and detailEntity still exist; when one was removed, update the view and start a
     * thread to possibly show a popup.
     */
    final void reloadSelection(){
        // Replaces held objects with fresh instances from the data manager. A field becomes null
        // when its entity no longer exists.
        if (selectedTrip != null) {
            selectedTrip = (Trip) taskData.findEntity(Entity.TYPE_TRIP, selectedTrip.getId());
        }
        if (selectedLocation != null) {
            selectedLocation = (Location) taskData.findEntity(Entity.TYPE_LOCATION, selectedLocation.getId());
        }
        if (selectedTask != null) {
            selectedTask = (Task) taskData.findEntity(Entity.TYPE_TASK, selectedTask.getId());
        }

        boolean entityRemoved = false;

        if(listEntity != null && taskData.findEntity(listEntity.getEntityType(), listEntity.getId()) == null){
            entityRemoved = true;
            handleEntityRemoved(listEntity);
            listEntity = null;
        }

        if(detailEntity != null && taskData.findEntity(detailEntity.getEntityType(), detailEntity.getId()) == null){
            entityRemoved = true;
            handleEntityRemoved(detailEntity);
            detailEntity = null;
        }
        
        if(entityRemoved){
            // A separate thread because ReloadEntitiesRunnable sleeps for 2 seconds. It is started
            // at most once per reload.
            Thread reloaderThread = new Thread(new ReloadEntitiesRunnable(this));
            reloaderThread.start();
        }
    }

    /**
     * When a certain entity is removed from the system, we have to reset the current list or detail.
     * If the parent of the removed entity still exists, we show its list when it has child entities
     * left, otherwise the list one level higher. When there is no parent any more we check if there
     * are other entities of the same level and show their list. When there are none, the top level
     * is shown.
     *
     * @param removedEntity The recently removed entity
     */
    private void handleEntityRemoved(Entity removedEntity) {
        LOG.debug("updateViewAfterEntityWasRemoved entity = " + removedEntity.getName() + " ; parent entity = " + (removedEntity.getParentEntity() == null ? null : removedEntity.getParentEntity().getName()));

        if(removedEntity != null) {
            if(removedEntity.getParentEntity() != null){
                // The parent is looked up again so its child list reflects the removal.
                Entity entity = taskData.findEntity(removedEntity.getParentEntity().getEntityType(), removedEntity.getParentEntity().getId());
                LOG.debug("Resolved parent entity : " + (entity == null ? null : entity.getName()));
                if(entity != null){
                    if(entity.getChildEntities() != null && !entity.getChildEntities().isEmpty()){     //There is still other child entities of the same parent
                        showList(entity);
                    } else {
                        showList(entity.getParentEntity());
                    }
                    return;
                }
            }

            //No parent found...
            
            int entityType;
            // A removed task falls back to locations (type 1), anything else to trips (type 0).
            if(removedEntity.getEntityType() == Entity.TYPE_TASK){
                entityType = 1;
            } else {
                entityType = 0;
            }
            
            List<Entity> siblings = taskData.getEntitiesOfType(entityType);
            if(siblings == null || siblings.isEmpty()){
                siblings = taskData.getEntities();
                if(siblings == null || siblings.isEmpty()){
                    //No data in system
                    showListView(null, twoPane);
                } else {
                    if (twoPane){
                        // showDetail also shows the parent's list in 2-pane mode.
                        showDetail(siblings.get(0));
                    } else {
                        showList((Entity)null);
                    }
                }
            } else {            //There is still data on this level
                // Shows the list holding the remaining siblings. A null parent means the top level
                // list.
                showList(siblings.get(0).getParentEntity());
            }
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.taskmanagerServiceName;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onComplete() {
    }

}

/*
 * Shows one task's details and changes its state from action buttons. The task comes from the
 * constructor or, after recreation, from the id saved in onSaveInstanceState and looked up again
 * in onCreate. onActivityCreated builds the action buttons, fetches the state, data,
 * configuration, integration and activity-logic managers from the application's task manager, and
 * registers the fragment as state and commit listener. Each listener callback posts a runnable to
 * the UI thread that calls updateTaskView, which reloads the task, fills the fields, lists freight
 * documents and recomputes the buttons. Clicks either ask the state manager for a new state or
 * queue intents for the freight-document integration activity.
 */
package com.zenvolio.service.taskmanager.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.EntityState;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.service.actions.ImageButtonAction;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.service.views.ServiceFragmentLauncher;
import com.zenvolio.service.taskmanager.TaskManagerService;
import com.zenvolio.service.taskmanager.configuration.TaskManagerConfiguration;
import com.zenvolio.service.taskmanager.data.CommitListener;
import com.zenvolio.service.taskmanager.data.DataManagerContract;
import com.zenvolio.service.taskmanager.integration.TransFollowActivity;
import com.zenvolio.service.taskmanager.integration.TransFollowFreightDocument;
import com.zenvolio.service.taskmanager.integration.TransFollowManager;
import com.zenvolio.service.taskmanager.logic.ActivityLogic;
import com.zenvolio.service.taskmanager.rules.StateException;
import com.zenvolio.service.taskmanager.state.EntityStateListener;
import com.zenvolio.service.taskmanager.state.EntityStateManager;
import com.zenvolio.service.util.text.StringUtils;
import com.zenvolio.service.util.widget.ImageStateButton;
import com.zenvolio.service.util.widget.ServiceActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskDetailFragment extends AttachmentsFragment implements CommitListener,EntityStateListener {

    /**
     * The task on screen; updateTaskView replaces it with a fresh copy on each call. It stays null
     * when the no-argument constructor was used and no saved id was restored.
     */
    private Task task;

    private TextView nameView;
    private TextView descriptionView;
    private TextView plannedStartView;
    private TextView plannedEndView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView durationView;
    private TextView statusView;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private LinearLayout durationLayout;
    private LinearLayout freightDocumentsLayout;
    private LinearLayout freightDocumentsListLayout;
    private LinearLayout descriptionLayout;
    private LinearLayout plannedStartLayout;
    private LinearLayout plannedEndLayout;

    private Button signAllButton;

    private ImageStateButton playButton;
    private ImageStateButton completeButton;
    private ImageStateButton cancelButton;
    private ImageStateButton activityButton;

    /**
     * Collaborators fetched from the task manager in onActivityCreated; they are null before that,
     * so updateTaskView and the click handlers rely on that call having run first.
     */
    private EntityStateManager taskState;
    private DataManagerContract taskData;
    private TaskManagerConfiguration taskConfiguration;
    private TransFollowManager taskIntegration;
    private ActivityLogic taskLogic;
    private TaskManagerService taskManager;

    /**
     * Found by the TaskManagerView class-name tag; the cast throws ClassCastException if that
     * fragment does not implement TaskSelectionListener.
     */
    private TaskSelectionListener taskSelectionListener;
    /**
     * One formatter shared by every instance; it is only reached from updateTaskView, which runs
     * on the UI thread, either from onResume or through runOnUiThread.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    /**
     * Used when the framework recreates the fragment; task is then null until onCreate restores it
     * from the saved id.
     */
    public TaskDetailFragment() {}

    /**
     * The task goes to the AttachmentsFragment constructor as well as into this fragment's own
     * field.
     */
    public TaskDetailFragment(Task task) {
        super(task);
        this.task = task;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the task id is kept in the bundle, so on recreation the task is looked up again
        // through the data manager and handed to the superclass via setEntity.
        if(savedInstanceState!=null){
            String id = savedInstanceState.getString("DETAIL-TASK-ID");
            if(id!=null){
                // The taskManager field is not set until onActivityCreated, so the manager is
                // fetched here into a local variable.
                TaskManagerService taskManager = (TaskManagerService) ((FWController)getActivity().getApplication()).getTaskManager();
                DataManagerContract dbManager = taskManager.getDataManager();
                this.task= (Task) dbManager.findEntity(Entity.TYPE_TASK, id);
                setEntity(task);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run here because updateTaskView, called from onResume, uses every bound
        // view without null checks.
        View view = inflater.inflate(R.layout.taskmanager_taskdetails, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        taskSelectionListener = (TaskSelectionListener) getFragmentManager().findFragmentByTag(TaskManagerView.class.getName());
        // initActions needs only the activity, so it can run before the managers are fetched; it
        // must run before updateTaskView, which uses the buttons it creates.
        initActions();
        taskManager = (TaskManagerService) ((FWController) getActivity().getApplication()).getTaskManager();
        taskState = taskManager.getStateManager();
        taskData = taskManager.getDataManager();
        taskConfiguration = taskManager.getConfiguration();
        taskIntegration = taskManager.getIntegrationManager();
        taskLogic = taskManager.getActivityLogic();
        // These registrations are removed in onPause and added again in onResume, so callbacks
        // only arrive while the fragment is resumed.
        taskManager.getStateManager().addStateListener(this);
        taskManager.getDataManager().addCommitListener(this);
        taskData.viewEntity(task);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Redraws every field from a fresh copy of the task, so changes committed elsewhere since the
     * last draw are picked up. If the lookup by id returns null, nothing is drawn and task stays
     * null, so later calls also draw nothing. The UI-only steps run only while the fragment is
     * attached to an activity.
     */
    final void updateTaskView() {
        if(task!=null && task.getId()!=null){
            task = (Task) taskData.findEntity(Entity.TYPE_TASK,task.getId());
        }
        if (task != null && getActivity() != null) {
            nameView.setText(task.getName());
            // Only a null description hides the row; an empty string is still shown.
            if(task.getDescription()==null) {
                descriptionLayout.setVisibility(View.GONE);
            }else {
                descriptionLayout.setVisibility(View.VISIBLE);
                descriptionView.setText(task.getDescription());
            }
            // A planned time of 0 hides its row; any other value is read as epoch milliseconds and
            // formatted as dd-MM-yyyy HH:mm.
            long planstart = task.getPlannedStartTime();
            if (planstart != 0) {
                plannedStartLayout.setVisibility(View.VISIBLE);
                plannedStartView.setText(DATE_FORMAT.format(new Date(planstart)));
            }else {
                plannedStartLayout.setVisibility(View.GONE);
            }
            long planend = (task.getPlannedEndTime());
            if (planend != 0) {
                plannedEndLayout.setVisibility(View.VISIBLE);
                plannedEndView.setText(DATE_FORMAT.format(new Date(planend)));
            } else {
                plannedEndLayout.setVisibility(View.GONE);
            }

            EntityState es = task.getCurrentEntityState();
            String stateText = es.getDisplayName(getActivity().getApplicationContext());
            statusView.setText(stateText);
            // The start time row is shown for state types 3, 4 and 6 only; every other type hides
            // it.
            switch (task.getCurrentEntityState().getStateType()) {
                case 3:
                case 6:
                case 4:
                    startTimeLayout.setVisibility(View.VISIBLE);
                    long starttime = task.getStartTime();
                    startTimeView.setText(DATE_FORMAT.format(new Date(starttime)));
                    break;
                default:
                    startTimeLayout.setVisibility(View.GONE);
                    break;
            }

            // End time and duration are shown only for state type 6. Duration is end minus start
            // in milliseconds, e.g. start 1000 and end 61000 give 60000, which
            // StringUtils.formatDuration turns into text.
            switch (task.getCurrentEntityState().getStateType()) {
                case 6:
                    endTimeLayout.setVisibility(View.VISIBLE);
                    durationLayout.setVisibility(View.VISIBLE);
                    long endtime = task.getEndTime();
                    endTimeView.setText(DATE_FORMAT.format(new Date(endtime)));
                    long duration = endtime - task.getStartTime();
                    durationView.setText(StringUtils.formatDuration(duration));
                    break;
                default:
                    endTimeLayout.setVisibility(View.GONE);
                    durationLayout.setVisibility(View.GONE);
                    break;

            }
            // Both are hidden first so they stay hidden when the integration is absent or the list
            // is null or empty; showFreightDocuments may make the sign-all button visible again.
            freightDocumentsLayout.setVisibility(View.GONE);
            signAllButton.setVisibility(View.GONE);
            if(taskManager.isTransFollowInstalled()) {
                List<TransFollowFreightDocument> freightDocuments = task.getTransFollowFreightDocuments();
                if (freightDocuments != null && !freightDocuments.isEmpty()) {
                    freightDocumentsLayout.setVisibility(View.VISIBLE);
                    showFreightDocuments(freightDocuments);
                }
            }

            showAttachments();
            // Runs last so the buttons reflect the task just reloaded above.
            updateButtons();
        }
    }

    /**
     * Rebuilds the document list on each refresh, one inflated row per document. The view icon,
     * sign icon and id text of each row are tagged with the document, so the click handlers can
     * read it back with getTag.
     */
    private void showFreightDocuments(List<TransFollowFreightDocument> freightDocuments) {
        freightDocumentsListLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        freightDocumentsListLayout.removeAllViews();

        if (freightDocuments != null) {
            int count = 0;
            String prevCarrier = null;
            // signing all at once is only offered when every document has the same carrier
            boolean sameCarrier = true;
            // Each document's carrier is compared with the one before it. A different carrier, a
            // null after a non-null, or a non-null after a null clears sameCarrier. E.g. A, A
            // keeps it true; A, B clears it; null, A clears it; null, null keeps it true.
            for (TransFollowFreightDocument document : freightDocuments) {
                String carrier = document.getCarrierCode();
                boolean hasCarrier = carrier!=null;
                if(prevCarrier!=null){
                    if(!prevCarrier.equals(carrier) || !hasCarrier){
                        sameCarrier=false;
                    }
                }else if(count>0 && hasCarrier){
                    sameCarrier=false;
                }
                // The row is inflated with a null root, so it is added below with default layout
                // parameters.
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout freightDocumentLayout = (LinearLayout) inflater.inflate(R.layout.taskmanager_freightdocumententry, null);

                ImageView btnViewDocument = (ImageView) freightDocumentLayout.findViewWithTag("freightDocumentViewAction");
                btnViewDocument.setTag(document);
                btnViewDocument.setOnClickListener(new ViewDocumentClickListener(TaskDetailFragment.this));

                ImageView btnSignDocument = (ImageView) freightDocumentLayout.findViewWithTag("freightDocumentSignAction");
                btnSignDocument.setTag(document);
                btnSignDocument.setOnClickListener(new SignDocumentClickListener(TaskDetailFragment.this));

                TextView tv = (TextView) freightDocumentLayout.findViewWithTag("freightDocumentId");
                tv.setText(document.getRef());
                tv.setTag(document);

                freightDocumentsListLayout.addView(freightDocumentLayout);
                count++;
                prevCarrier = carrier;
            }

            // Sign-all appears only for two or more documents that passed the carrier check; a
            // single document is signed from its own row.
            if(freightDocuments.size()>1 && sameCarrier){
                signAllButton.setVisibility(View.VISIBLE);
            }
        }

    }

    private TransFollowFreightDocument createFreightDocument(List params) {
        return TransFollowFreightDocument.createTransFollowFreightDocument(params);
    }

    /**
     * Derives every button from the list taskState.getChildren returns for the task. Everything is
     * first disabled and hidden, and then enabled or shown again by the rules below, so nothing is
     * left over from the previous state. Enabled and visible are set apart: play can be enabled
     * while hidden.
     */
    private void updateButtons() {
        if (task == null) {
            return;
        }
        List<Integer> children = taskState.getChildren(task);
        completeButton.setEnabled(false);
        completeButton.setVisibility(View.GONE);
        cancelButton.setEnabled(false);
        cancelButton.setVisibility(View.GONE);
        playButton.setEnabled(false);
        playButton.setVisibility(View.GONE);
        // The activity button is visible whenever filtered activities are configured, but it is
        // only enabled in the children 4 or 7 branch below.
        boolean actbuttonvisible = taskConfiguration.getFilteredActivities() != null;
        activityButton.setEnabled(false);
        activityButton.setVisibility(actbuttonvisible ? View.VISIBLE : View.GONE);
        // 2 and 10 are the states that onCompleteClick and onCancelClick request, so complete and
        // cancel are offered only when either appears. Otherwise play is shown unless the current
        // state type is 2 or 6.
        if (children.contains(2) || children.contains(10)) {
            completeButton.setEnabled(true);
            cancelButton.setEnabled(true);
            completeButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }else{
            int currentstate = task.getCurrentEntityState().getStateType();
            if(currentstate!=2 && currentstate!=6) {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        // Sets a default icon from the current state, which the children check below may override;
        // e.g. current type 3 with child 4 ends with the play icon, enabled.
        switch (task.getCurrentEntityState().getStateType()) {
            case 1:
            case 5:
                playButton.setBaseName("btn_action_play");
                break;
            case 3:
                playButton.setBaseName("btn_action_stop");
                break;
        }
        // Children 4 or 7 take priority: if they appear alongside 5, 9, 3 or 8, the play icon is
        // used and the activity button is enabled.
        if (children.contains(4) || children.contains(7)) {
            playButton.setBaseName("btn_action_play");
            playButton.setEnabled(true);
            activityButton.setEnabled(true);
        } else if (children.contains(5) || children.contains(9)
                || children.contains(3) || children.contains(8)) {
            playButton.setBaseName("btn_action_stop");
            playButton.setEnabled(true);
        }

        // The buttons are bound to the host's action manager in initActions, so the manager must
        // re-read their visibility after each change.
        if(getActivity() instanceof ServiceFragmentLauncher){
            ServiceActionManager  actionMgr = ((ServiceFragmentLauncher) getActivity()).getServiceActionManager();
            if(actionMgr!=null){
                actionMgr.updateVisibility();
            }
        }
    }



    /**
     * Creates the four action buttons in code and binds them to the host's action manager under
     * accept, reject, action and activity, after clearing its earlier bindings. When the host is
     * not a ServiceFragmentLauncher or has no manager, the buttons are still created, so
     * updateButtons can still use them.
     */
    private void initActions() {

                completeButton = new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_complete");
                completeButton.setOnClickListener(new CompleteClickListener(this));
                cancelButton = new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_cancel");
                cancelButton.setOnClickListener(new CancelClickListener(this));
                playButton = new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_play");
                playButton.setOnClickListener(new PlayClickListener(this));
                activityButton = new ServiceActionButton(getActivity().getApplicationContext(), "btn_action_activity");
                activityButton.setOnClickListener(new ActivityClickListener(this));
                ServiceActionManager actMgr = null;
                if(getActivity() instanceof ServiceFragmentLauncher){
                    actMgr = ((ServiceFragmentLauncher) getActivity()).getServiceActionManager();
                }
                if(actMgr!=null){
                    actMgr.clear();
                    actMgr.bindAction(new ImageButtonAction("accept", completeButton));
                    actMgr.bindAction(new ImageButtonAction("reject", cancelButton));
                    actMgr.bindAction(new ImageButtonAction("action", playButton));
                    actMgr.bindAction(new ImageButtonAction("activity", activityButton));
                }

            }

    /**
     * signAllButton is the only action button taken from the layout; its listener is attached once
     * here, not on every refresh.
     */
    private void bindViews(View view) {
        nameView = (TextView) view.findViewById(R.id.textTaskName);
        descriptionView = (TextView) view.findViewById(R.id.textTaskDescription);
        plannedStartView = (TextView) view.findViewById(R.id.textTaskPlannedStartTime);
        plannedEndView = (TextView) view.findViewById(R.id.textTaskPlannedEndTime);
        startTimeView = (TextView) view.findViewById(R.id.textTaskStartTime);
        endTimeView = (TextView) view.findViewById(R.id.textTaskEndTime);
        durationView = (TextView) view.findViewById(R.id.textTaskDuration);
        statusView = (TextView) view.findViewById(R.id.textTaskStatus);
        freightDocumentsLayout = (LinearLayout) view.findViewById(R.id.layoutTaskFreightDocuments);
        freightDocumentsListLayout = (LinearLayout) view.findViewById(R.id.layoutTaskFreightDocumentsList);
        descriptionLayout = (LinearLayout) view.findViewById(R.id.layoutTaskDescription);
        plannedStartLayout = (LinearLayout) view.findViewById(R.id.layoutTaskPlannedStartTime);
        plannedEndLayout= (LinearLayout) view.findViewById(R.id.layoutTaskPlannedEndTime);
        startTimeLayout = (LinearLayout) view.findViewById(R.id.layoutTaskStartTime);
        endTimeLayout = (LinearLayout) view.findViewById(R.id.layoutTaskEndTime);
        durationLayout = (LinearLayout) view.findViewById(R.id.layoutTaskDuration);
        signAllButton = (Button) view.findViewById(R.id.signAllFreightDocumentsButton);
        signAllButton.setOnClickListener(new SignAllClickListener(this));
    }

    /**
     * For state types 3 and 4, opens ChooseEndStateActivity with the task as the entity extra. For
     * types 1 and 5, requests state 4 directly. Any other type does nothing.
     */
    public void onPlayClick(View view) {
        switch (task.getCurrentEntityState().getStateType()) {
            case 3:
            case 4:
                Intent chooseEndState = new Intent(getActivity(), ChooseEndStateActivity.class);
                chooseEndState.putExtra("entity", task);
                startActivity(chooseEndState);
                break;
            case 1:
            case 5:
                taskState.setState(task, 4);
                break;
        }

    }
    /**
     * Acts only in state type 0. Both buttons are disabled at once so a second tap cannot send
     * another request before updateButtons recomputes them.
     */
    public void onCompleteClick(View view) {
        switch (task.getCurrentEntityState().getStateType()) {
            case 0:
                completeButton.setEnabled(false);
                cancelButton.setEnabled(false);
                taskState.setState(task, 2);
                break;
        }
    }
    /**
     * Same guard as onCompleteClick, but it requests state 10 instead of 2.
     */
    public void onCancelClick(View view) {
        switch (task.getCurrentEntityState().getStateType()) {
            case 0:
                completeButton.setEnabled(false);
                cancelButton.setEnabled(false);
                taskState.setState(task, 10);
                break;
        }
    }
    /**
     * updateButtons shows this button only when the filtered activity list is non-null.
     */
    public void onActivityClick(View view) {
        taskLogic.sendTokens(taskConfiguration.getFilteredActivities());
    }
    /**
     * Reads the document from the tag set in showFreightDocuments. The intent is handed to the
     * integration manager's queue rather than started here, and the carrier code is added only
     * when present.
     */
    public void onViewDocumentClick(View view) {
        TransFollowFreightDocument freightDocument = (TransFollowFreightDocument) view.getTag();
        if (freightDocument != null) {
            Intent intent = new Intent(getActivity(), TransFollowActivity.class);
            intent.putExtra("action", "show_pdf");
            intent.putExtra("fdid", freightDocument.getKey());

            String carrierCode = freightDocument.getCarrierCode();
            if (carrierCode != null) {
                intent.putExtra("carrier_code", carrierCode);
            }
            taskIntegration.queueIntent(intent);
        }
    }
    /**
     * Builds a sign intent for one document; the transfer type, approval type and carrier code
     * extras are each added only when non-null.
     */
    public void onSignDocumentClick(View view) {
        TransFollowFreightDocument freightDocument = (TransFollowFreightDocument) view.getTag();
        if (freightDocument != null) {
            Intent intent = new Intent(getActivity(), TransFollowActivity.class);
            intent.putExtra("action", "sign");
            intent.putExtra("fdid", freightDocument.getKey());
            if (freightDocument.getTransferType() != null) {
                intent.putExtra("transfer_type", freightDocument.getTransferType());
            }
            if (freightDocument.getApprovalType() != null) {
                intent.putExtra("approval_type", freightDocument.getApprovalType());
            }
            String carrierCode = freightDocument.getCarrierCode();
            if (carrierCode != null) {
                intent.putExtra("carrier_code", carrierCode);
            }
            taskIntegration.queueIntent(intent);
        }
    }
    /**
     * Puts every document key into fdids. The carrier code is the last non-null one found, while
     * the transfer and approval types are the first non-null ones; e.g. transfer types null, X, Y
     * give X. No intent is queued when the list is empty.
     */
    public void onSignAllClick(View view) {
        if (task.getTransFollowFreightDocuments() != null) {
            ArrayList<String> keys = new ArrayList<>();
            String carrierCode = null;
            String transferType = null;
            String approvalType = null;
            for (TransFollowFreightDocument freightDocument : (List<TransFollowFreightDocument>) task.getTransFollowFreightDocuments()) {
                keys.add(freightDocument.getKey());
                if (freightDocument.getCarrierCode() != null) {
                    carrierCode = freightDocument.getCarrierCode();
                }
                if (transferType == null && freightDocument.getTransferType() != null) {
                    transferType = freightDocument.getTransferType();
                }
                if (approvalType == null && freightDocument.getApprovalType() != null) {
                    approvalType = freightDocument.getApprovalType();
                }
            }

            if (!keys.isEmpty()) {
                Intent intent = new Intent(getActivity(), TransFollowActivity.class);
                intent.putExtra("action", "sign_multiple");
                intent.putStringArrayListExtra("fdids", keys);
                if (carrierCode != null) {
                    intent.putExtra("carrier_code", carrierCode);
                }
                if (transferType != null) {
                    intent.putExtra("transfer_type", transferType);
                }
                if (approvalType != null) {
                    intent.putExtra("approval_type", approvalType);
                }
                taskIntegration.queueIntent(intent);

            }
        }
    }

    @Override
    public void onPause() {
        // taskManager is null if the pause comes before onActivityCreated; removing the listeners
        // stops refresh runnables from being posted while paused.
        if(taskManager!=null) {
            taskManager.getStateManager().removeStateListener(this);
            taskManager.getDataManager().removeCommitListener(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Refreshes first so that changes made while the listeners were removed are shown on
        // return.
        updateTaskView();
        if(taskManager!=null) {
            taskManager.getStateManager().addStateListener(this);
            taskManager.getDataManager().addCommitListener(this);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if(taskManager!=null) {
            taskManager.getStateManager().removeStateListener(this);
            taskManager.getDataManager().removeCommitListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(task==null){
            return;
        }
        // Only the id is stored; onCreate uses it to fetch the task again from the data manager.
        outState.putString("DETAIL-TASK-ID", task.getId());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onEntityChanged(final Entity e, final int oldState, final int newState) {
        // A change to state 11 is ignored and causes no redraw.
        if(newState== 11){
            return;
        }
        // The refresh goes through runOnUiThread because updateTaskView touches views.
        getActivity().runOnUiThread(new ReloadRunnable(this));
    }

    @Override
    public void onEntityError(Entity e, int oldState, int newState, StateException ex) {
        getActivity().runOnUiThread(new NotifyRunnable(this));
    }

    @Override
    public void onReset() {
        if(getActivity() == null){
            return;
        }
        // The activity check above keeps a reset that arrives after detaching from posting to a
        // null activity.
        getActivity().runOnUiThread(new RefreshOnUpdateRunnable(this));
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onCommit() {
        if(getActivity() == null){
            return;
        }
        // Every data commit triggers a full reload and redraw of the task view.
        getActivity().runOnUiThread(new RefreshOnErrorRunnable(this));
    }

    @Override
    public int getTitleResId() {
        return R.string.taskmanagerServiceName;
    }

    @Override
    public int getSubtitleResId() {
        return R.string.taskNameHeader;
    }

}

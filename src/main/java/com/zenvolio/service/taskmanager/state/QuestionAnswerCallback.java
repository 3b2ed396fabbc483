/*
 * Receives the outcome of a question path that processOperation requested through the delayed
 * report, and then finishes the pending state change. onReportList re-checks the transition from
 * the entity's current state and runs canTransition. It then either applies the state and notifies
 * success, or resets the report and notifies failure with -12. onReport notifies failure with -4.
 */
package com.zenvolio.service.taskmanager.state;

import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.reporting.QuestionPath;
import com.zenvolio.service.reporting.ReportCallback;
import com.zenvolio.service.taskmanager.rules.StateException;

import java.util.List;
import java.util.Map;

class QuestionAnswerCallback implements ReportCallback {

  final Entity entity;
  final int newState;
  final int previousState;
  final Map params;
  final PendingStateChange op;
  final StateManager stateManager;

  QuestionAnswerCallback(StateManager stateManager, Entity entity, int newState, Map params, PendingStateChange op, int previousState) {
    this.stateManager = stateManager;
    this.entity = entity;
    this.newState = newState;
    this.params = params;
    this.op = op;
    this.previousState = previousState;
  }

  @Override
  public void onReportList(List answers, Map actions, QuestionPath report) {

    // only apply the change if it is still allowed from the current state
    if(this.entity.getCurrentEntityState().isTransitionAllowed(newState)) {

      // canTransition can call the activity manager, so it runs only after the state graph accepts
      // the change and before the state is written.
      if(this.stateManager.canTransition(entity, newState, params)) {
        entity.updateState(newState, op.getUpdateTime());
        this.stateManager.notifySuccess(entity, previousState, newState);
      }
      else {
        // notifyFailure does not reset the delayed report, so the answers and the delay are
        // cleared here.
        this.stateManager.delayedReport.reset();
        this.stateManager.delayedReport.clearDelay();

        this.stateManager.notifyFailure(this.entity, this.previousState, this.newState, new StateException(-12));
      }

      if(this.stateManager.activityManager.getCurrentActivity() == null && this.stateManager.activityManager.getActivityStartTime() != 0 && this.stateManager.isTerminalState(this.entity)) {
        this.stateManager.activityManager.startActivity("ACTUN", null);
      }
    }
    else {
      StateManager.LOG.warn("State update not possible, this should not happen : from " + entity.getStateId() + " to " + newState + " for " + entity.toStringShort());
      // The queue is released only if this change is still the operation in progress.
      if(op == this.stateManager.currentOperation) {
        this.stateManager.markQueueFinished();
      }
    }

  }

  @Override
  public void onReport(QuestionPath path, Map context) {
    stateManager.notifyFailure(this.entity, this.previousState, this.newState, new StateException(-4));
  }
}

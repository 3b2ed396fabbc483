package com.zenvolio.service.taskmanager.state;

import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.reporting.QuestionPath;

import java.util.List;
import java.util.Map;

/**
 * Methods to be implemented by classes making use of the reporting
 */
public interface EntityReportListener {

    /**
     * Notify a requester that a report is available
     *
     * @param entity - entity the report belongs to
     * @param state - state the entity changed to
     * @param questions - questions of the question path
     * @param answers - map of answers to the built report
     * @param questionPath - question path of the built report
     */
    void onReportReady(Entity entity, int state, List questions, Map answers, QuestionPath questionPath);
}

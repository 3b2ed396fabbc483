/*
 * Immutable event wrapping one Task, kept by reference. The short constants 20, 21 and 22 hold the
 * same numbers as TraceEvent's TYPE_TASK_START, TYPE_TASK_END and TYPE_TASK_CANCEL (0x14 to 0x16).
 */
package com.zenvolio.service.event.types;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.model.taskmanager.Task;

public class TaskStartEvent implements Event {

    public static final short TYPE_TASK_START = 20;
    public static final short TYPE_TASK_END = 21;
    public static final short TYPE_TASK_CANCEL = 22;


    private final Task task;

    /**
     * CTOR
     *
     * @param task
     */
    public TaskStartEvent(final Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

}

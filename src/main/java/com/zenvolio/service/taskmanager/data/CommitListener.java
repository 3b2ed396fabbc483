/*
 * Callback that DataManager runs, in registration order, after each committed transaction.
 */
package com.zenvolio.service.taskmanager.data;

public interface CommitListener {
    void onCommit();
}

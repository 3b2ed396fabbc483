/*
 * Checked exception carrying an integer error code, used by DataManager to report why a data
 * operation or transaction step was refused. The code is kept in a field and also folded into the
 * message text, so callers can branch on getErrorCode() rather than parse the message.
 */
package com.zenvolio.service.taskmanager.data;

public class DataException extends Exception {

    private static final long serialVersionUID = 613504883043990963L;

    public static final int TRANSACTION_BUSY = -1;
    public static final int NOT_WITHIN_TRANSACTION = 0;
    public static final int ENTITY_ACTIVE = 1;
    public static final int ENTITY_FINISHED = 2;
    public static final int PARENT_ENTITY_ACTIVE = 3;
    public static final int PARENT_ENTITY_FINISHED = 4;
    public static final int ENTITY_NOT_FOUND = 5;
    public static final int ROOT_ENTITY_MISMATCH = 6;
    public static final int TASK_ACTIVITY_NOT_PRESENT_OR_PLANNABLE = 7;
    public static final int ENTITY_IN_DELETE_HISTORY = 8;
    public static final int PARENT_ENTITY_NOT_FOUND = 9;

    private final int errorCode;

    public DataException(int errorCode) {
        super("Error code : " + errorCode);
        this.errorCode = errorCode;
    }

    /**
     * Example: code 5 with message "t1" gives "Error code : 5 ; message : t1"; a null message is
     * concatenated as the text null.
     */
    public DataException(int errorCode, String message) {
        super("Error code : " + errorCode + " ; message : " + message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

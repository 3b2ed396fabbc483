package com.zenvolio.service.taskmanager.data;

/**
 * One recorded change of the data model: an entity that was added (1), updated (2) or deleted (3),
 * with its parent for a child entity. InfoMessage turns a list of these into the text shown to
 * the user.
 */
public class DataModelUpdate {

    private final int operation;
    private final int entityType;
    private final String code;
    private final String name;
    private final String parentCode;
    private final String parentName;

    public DataModelUpdate(int operation, int entityType, String code, String name) {
        this(operation, entityType, code, name, null, null);
    }

    public DataModelUpdate(int operation, int entityType, String code, String name,
            String parentCode, String parentName) {
        this.operation = operation;
        this.entityType = entityType;
        this.code = code;
        this.name = name;
        this.parentCode = parentCode;
        this.parentName = parentName;
    }

    public int getOperation() {
        return operation;
    }

    public int getEntityType() {
        return entityType;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getParentCode() {
        return parentCode;
    }

    public String getParentName() {
        return parentName;
    }

    @Override
    public String toString() {
        return "[" + operation + "::" + entityType + "::" + code + "::" + name
                + (parentCode != null ? " ; parent " + parentCode + "::" + parentName : "") + "]";
    }
}

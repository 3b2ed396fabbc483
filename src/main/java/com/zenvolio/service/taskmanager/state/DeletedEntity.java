package com.zenvolio.service.taskmanager.state;

import java.io.Serializable;

/**
 * Identifies a deleted entity by its id and entity type
 */
public class DeletedEntity implements Serializable {
    /**
     * Fixed so serialized instances stay readable; changing it breaks deserialization of already
     * stored objects.
     */
    private static final long serialVersionUID = 2717158372653240473L;

    /**
     * Both fields are final, so an instance never changes after construction.
     */
    private final String id;
    private final int entityType;

    public DeletedEntity(String id, int entityType) {
        this.id = id;
        this.entityType = entityType;
    }

    /**
     * Get the id for the entity
     * @return - id string
     */
    public String getId() {
        return id;
    }

    /**
     * Get the entity type
     * @return - entity type
     */
    public int getEntityType() {
        return entityType;
    }
}

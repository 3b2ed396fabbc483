/*
 * Operations a task-manager data store offers: reads of the committed entity tree, and entity
 * edits valid only between beginTransaction and commitTransaction or rollbackTransaction. It also
 * covers attachment cleanup, saving, commit and view listener registration, and a log of
 * DataModelUpdate records. DataManager implements it, reporting refused edits through
 * DataException error codes.
 */
package com.zenvolio.service.taskmanager.data;

import com.zenvolio.service.model.taskmanager.Entity;

import java.util.List;

public interface DataManagerContract {

    List getEntities();

    List getEntitiesOfType(int entityType);

    int getTopEntityType();

    Entity findEntity(int entityType, String entityId);

    void viewEntity(Entity entity);
    boolean replaceEntity(Entity fatherEntity, Entity entity) throws DataException;

    boolean updateEntity(Entity fatherEntity, Entity entity) throws DataException;

    boolean clearPending() throws DataException;

    boolean removeChildEntities(Entity parent, boolean forceParent,
                                boolean forceEntity) throws DataException;

    boolean removeEntity(Entity entity) throws DataException;

    boolean removeEntityWithOptions(Entity entity, boolean forceParent, boolean forceEntity)
            throws DataException;

    boolean removeEntitiesExcept(List entities, boolean forceParent, boolean forceEntity)
            throws DataException;

    /**
     * In DataManager, doRollback starts with an empty pending list and dryRun works on copies of
     * the committed top-level entities.
     */
    void beginTransaction(boolean doRollback, boolean dryRun);

    void rollbackTransaction() throws DataException;

    void commitTransaction() throws DataException;

    void cleanupAttachments();

    void saveEntities();

    void addCommitListener(CommitListener listener);

    void removeCommitListener(CommitListener listener);

    void addViewListener(ViewListener listener);

    void removeViewListener(ViewListener listener);

    List getDataModelUpdates();

    void clearDataModelUpdates();
}

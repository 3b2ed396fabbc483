/*
 * Keeps the committed tree of task-manager entities in memory, loads it from and saves it to a
 * persistence store, and applies changes through one transaction at a time. beginTransaction
 * builds a pending list (shared references, dry-run copies, or empty), and the add, update,
 * replace and remove methods edit only that pending tree and throw outside a transaction.
 * commitTransaction swaps the pending list into the committed list, sorts and saves it, then
 * notifies commit listeners. Each edit also appends a DataModelUpdate record that callers read and
 * clear. A second beginTransaction blocks until the open one commits or rolls back.
 */
package com.zenvolio.service.taskmanager.data;

import com.zenvolio.service.activitymanager.ActivityManager2;
import com.zenvolio.service.attachments.AttachmentService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.Task;
import com.zenvolio.service.model.taskmanager.Trip;
import com.zenvolio.service.persist.PersistenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataManager implements DataManagerContract {

    private static final String ENTITIES_KEY = "entities";

    private static final String DATA_MODEL_UPDATES_KEY = "datamodelupdates";

    private static final Logger LOG = LogManager.createLogger("taskmanager.data.DataManager");

    private ActivityManager2 activityManager;
    private AttachmentService attachmentManager;
    private PersistenceStore persistence;
    // The transaction methods are synchronized on this manager, so a waiting beginTransaction
    // must wait on this same monitor to let commit and rollback run.
    private Object lock = this;

    /**
     * Null means no transaction is open; every editing method checks this and throws
     * NOT_WITHIN_TRANSACTION. Non-null, it is the working top-level list that commitTransaction
     * copies into entities.
     */
    private List pendingEntities;
    /**
     * Committed top-level entities, each holding its children; readers lock on this list while
     * walking it, since a synchronized list guards single calls but not iteration.
     */
    private List entities;

    private List commitListeners;
    private List viewListeners;
    /**
     * DataModelUpdate records appended by each successful edit; cleared on rollback or by
     * clearDataModelUpdates, but not by commit.
     */
    private List dataModelUpdates;

    @SuppressWarnings("unchecked")
    public DataManager(ActivityManager2 activityManager, AttachmentService attachmentManager,
            PersistenceStore persistence) {
        this.activityManager = activityManager;
        this.attachmentManager = attachmentManager;

        this.persistence = persistence;

        entities = Collections.synchronizedList(new ArrayList());
        // The committed list starts as whatever the store holds under the same key that
        // saveEntities writes.
        entities.addAll(persistence.getEntries(ENTITIES_KEY));

        LOG.debug("Logging all entities");
        logEntities(entities, null);
        LOG.debug("~ Logging all entities");

        commitListeners = Collections.synchronizedList(new ArrayList());
        viewListeners = Collections.synchronizedList(new ArrayList());
        dataModelUpdates = Collections.synchronizedList(new ArrayList());
    }

    /**************************************/
    /****** Data Access methods **********/
    /************************************/

    @Override
    public List getEntities() {
        // A read-only view rather than a copy, so it reflects later commits; it always shows the
        // committed list, never the pending one.
        return Collections.unmodifiableList(entities);
    }

    @Override
    public List getEntitiesOfType(int entityType) {
        synchronized (entities) {
            List matches = new ArrayList();
            collectEntitiesOfType(entities, entityType, matches);

            // Callers get null rather than an empty list when nothing matches.
            if (matches.isEmpty()) {
                matches = null;
            }

            return matches;
        }
    }

    @Override
    public int getTopEntityType() {
        // Reads the committed list, even during a transaction, and takes the first element's type
        // as the type of the whole top level; -1 means nothing is committed.
        synchronized (entities) {
            if (entities == null || entities.size() <= 0) {
                return -1;
            }
            return ((Entity) entities.get(0)).getEntityType();
        }
    }

    /**
     * Depth-first; once an entity matches, its children are not searched, so a same-type entity
     * nested under a match is not collected.
     */
    private void collectEntitiesOfType(List entities, int entityType, List matches) {
        for (int i = 0; i < entities.size(); ++i) {
            Entity entity = (Entity) entities.get(i);
            if (entity.getEntityType() == entityType) {
                matches.add(entity);
            } else {
                List children = entity.getChildEntities();
                if (children != null) {
                    collectEntitiesOfType(children, entityType, matches);
                }
            }
        }
    }

    @Override
    public Entity findEntity(int entityType, String entityId) {
        synchronized (entities) {
            return findEntityIn(entities, entityType, entityId);
        }
    }

    /**
     * Depth-first, returning the first entity matching both type and id; children are still
     * searched when their parent has the same id but another type. A null list yields null.
     */
    private Entity findEntityIn(List entities, int entityType, String entityId) {
        if (entities == null) {
            return null;
        }

        for (int i = 0; i < entities.size(); ++i) {
            Entity entity = (Entity) entities.get(i);
            if (entity.getEntityType() == entityType && entity.getId().equals(entityId)) {
                return entity;
            }
            List children = entity.getChildEntities();
            if (children != null) {
                Entity match = findEntityIn(children, entityType, entityId);
                if (match != null) {
                    return match;
                }
            }
        }
        return null;
    }

    //
    // State changing methods

    @Override
    public void viewEntity(Entity entity) {
        // Listeners hear only the first view of an entity, but the committed list is saved either
        // way.
        if (!entity.isViewed()) {
            entity.setViewed(true);
            notifyViewListeners(entity);
        }

        // persist the change
        saveEntities();
    }

    @Override
    public boolean replaceEntity(Entity fatherEntity, Entity entity) throws DataException {
        return processEntity(fatherEntity, entity, false);
    }

    @Override
    public boolean updateEntity(Entity fatherEntity, Entity entity) throws DataException {
        return processEntity(fatherEntity, entity, true);
    }

    /**
     * Shared by replaceEntity and updateEntity; doUpdate picks whether an existing match is merged
     * in place or swapped for the new object. If the father is null or absent from the pending
     * tree, the whole pending tree is searched and a new entity goes to the top level. Every path
     * that does not throw returns true.
     */
    private boolean processEntity(Entity fatherEntity, Entity entity, boolean doUpdate)
            throws DataException {
        // check if in transaction
        if (pendingEntities == null) {
            throw new DataException(DataException.NOT_WITHIN_TRANSACTION, entity.getId());
        }

        // if father entity is null, use this for add or replace,
        // if father entity exists, look for given entity under father entity

        Entity existing = null;
        Entity parentEntity = null;
        if (fatherEntity != null) {
            // The father is resolved to its pending instance, so a new child is attached to the
            // object that will be committed, not to the caller's copy.
            parentEntity = findEntityIn(pendingEntities, fatherEntity.getEntityType(),
                    fatherEntity.getId());
        }

        // look for possible existing
        if (parentEntity != null) {
            existing = findEntityIn(parentEntity.getChildEntities(), entity.getEntityType(),
                    entity.getId());
        } else {
            existing = findEntityIn(pendingEntities, entity.getEntityType(), entity.getId());
        }

        // check if activity allowed
        if (entity.getEntityType() == Entity.TYPE_TASK) {
            Task task = (Task) entity;
            // Tasks are checked before existence, so a disallowed activity type is refused for
            // add, update and replace alike.
            if (!activityManager.isActivityAllowed(task.getType())) {
                // not allowed
                throw new DataException(DataException.TASK_ACTIVITY_NOT_PRESENT_OR_PLANNABLE);
            }
        }

        // determine which case of add, update, replace

        if (existing == null) {

            LOG.debug("processEntity() add non-existent entity : [" + entity.getEntityType() + "::"
                    + entity.getName() + "::" + entity.getCode() + "]");

            // add
            if (parentEntity != null) {
                parentEntity.addChild(entity);
            } else {
                // check if top type
                int topType = getTopEntityType();
                // Top-level additions must match the committed top type. Example: with trips
                // committed, getTopEntityType gives TYPE_TRIP and adding a location whose father
                // was not found throws ROOT_ENTITY_MISMATCH; with nothing committed, -1 accepts
                // any type.
                if (topType == -1 || entity.getEntityType() == topType) {
                    pendingEntities.add(entity);
                } else {
                    // invalid
                    throw new DataException(DataException.ROOT_ENTITY_MISMATCH);
                }
            }

            recordAdded(entity);

            return true;
        }

        LOG.debug("processEntity() existing entity : [" + existing.getEntityType() + "::"
                + existing.getName() + "::" + existing.getCode() + "]");

        // existing - could be an update or a replace

        int state = existing.getCurrentEntityState().getStateType();

        // cannot update while in progress or if finished
        if ((state == 3) || (state == 4)) {
            // State types 3 and 4 raise ENTITY_ACTIVE and 6 and 7 raise ENTITY_FINISHED, for both
            // update and replace; the state comes from the existing pending entity, not the
            // incoming one.
            throw new DataException(DataException.ENTITY_ACTIVE, entity.getId());
        } else if ((state == 6) || (state == 7)) {
            throw new DataException(DataException.ENTITY_FINISHED, entity.getId());
        }

        // update possible, else replace
        if (doUpdate) {

            LOG.debug("processEntity() updating entity : [" + existing.getEntityType() + "::"
                    + existing.getName() + "::" + existing.getCode() + "]");

            // The existing object is kept and takes its fields from the incoming entity, so its
            // place and children in the tree stay put.
            existing.updateFromEntity(entity);

            recordChanged(entity);

            return true;
        }

        // replace it
        LOG.debug("processEntity() replacing entity : [" + existing.getEntityType() + "::"
                + existing.getName() + "::" + existing.getCode() + "]");

        if (parentEntity != null) {
            parentEntity.replaceChild(existing, entity);
        } else {
            // check if top type
            int topType = getTopEntityType();
            if (topType == -1 || entity.getEntityType() == topType) {
                // Only a top-level match is swapped, at the same index so order is kept; a match
                // found deeper gives -1 and the list is left as is, though the change is still
                // recorded.
                int idx = pendingEntities.indexOf(existing);
                if (idx != -1) {
                    pendingEntities.remove(idx);
                    pendingEntities.add(idx, entity);
                }
            } else {
                // invalid
                throw new DataException(DataException.ROOT_ENTITY_MISMATCH);
            }
        }

        recordChanged(entity);

        return true;
    }

    @Override
    public boolean clearPending() throws DataException {
        // check if in transaction
        if (pendingEntities == null) {
            throw new DataException(DataException.NOT_WITHIN_TRANSACTION, null);
        }

        // The transaction stays open with an empty pending list, so committing now would empty the
        // committed list.
        pendingEntities.clear();

        return true;
    }

    @Override
    public boolean removeChildEntities(Entity parent, boolean forceParent,
            boolean forceEntity) throws DataException {
        // check if in transaction
        if (pendingEntities == null) {
            throw new DataException(DataException.NOT_WITHIN_TRANSACTION, parent.getId());
        }

        // find parent entity
        Entity parentEntity = findEntityIn(pendingEntities, parent.getEntityType(), parent.getId());
        if (parentEntity == null) {
            throw new DataException(DataException.PARENT_ENTITY_NOT_FOUND, parent.getId());
        }

        LOG.debug("Removing child entities of parent : [" + parentEntity.getEntityType() + "::"
                + parentEntity.getName() + "::" + parentEntity.getCode() + "]");

        if (parentEntity.getChildEntities() != null) {

            // A copy is iterated because each removal takes the child out of the parent's own
            // list; failures are logged per child and skipped, and the method still returns true.
            List children = new ArrayList(parentEntity.getChildEntities());

            for (int i = 0; i < children.size(); ++i) {
                try {
                    removeEntityWithOptions((Entity) children.get(i), forceParent,
                            forceEntity);
                } catch (DataException e) {
                    LOG.error(e.getErrorCode() + "::" + e.getMessage(), e);
                }
            }
        }

        return true;
    }

    @Override
    public boolean removeEntity(Entity entity) throws DataException {
        return removeEntityWithOptions(entity, false, false);
    }

    @Override
    public boolean removeEntityWithOptions(Entity entity, boolean forceParent,
            boolean forceEntity) throws DataException {
        LOG.debug("removeEntity() entity : [" + entity.getEntityType() + "::" + entity.getName() + "::"
                + entity.getCode() + "]");

        // check if in transaction
        if (pendingEntities == null) {
            throw new DataException(DataException.NOT_WITHIN_TRANSACTION, entity.getId());
        }

        // The lookup spans the whole pending tree by type and id, whatever the entity's parent.
        Entity existing = findEntityIn(pendingEntities, entity.getEntityType(), entity.getId());
        if (existing == null) {
            throw new DataException(DataException.ENTITY_NOT_FOUND, entity.getId());
        }

        // cannot delete an active or finished entity unless forced
        if (!forceEntity) {
            // Without forceEntity, states 3 and 4 raise ENTITY_ACTIVE and state 6 raises
            // ENTITY_FINISHED.
            int eState = existing.getCurrentEntityState().getStateType();
            if ((eState == 3) || (eState == 4)) {
                throw new DataException(DataException.ENTITY_ACTIVE, entity.getId());
            } else if (eState == 6) {
                throw new DataException(DataException.ENTITY_FINISHED, entity.getId());
            }
        }

        // existing found, determine if still valid to remove

        Entity parent = existing.getParentEntity();
        // Children of a trip are removed without checking the trip's state; other parents are
        // checked unless forceParent is set, with states 3 and 4 giving PARENT_ENTITY_ACTIVE and 6
        // and 7 giving PARENT_ENTITY_FINISHED. An entity with no parent is dropped from the
        // pending top-level list.
        if (parent != null) {
            // only if within trip
            if (parent.getEntityType() == Entity.TYPE_TRIP) {
                LOG.debug("removeEntity() removing location : [" + existing.getEntityType() + "::"
                        + existing.getName() + "::" + existing.getCode() + "] from trip");

                parent.removeChild(existing);
            } else {
                if (!forceParent) {
                    int pState = parent.getCurrentEntityState().getStateType();
                    if ((pState == 3) || (pState == 4)) {
                        throw new DataException(DataException.PARENT_ENTITY_ACTIVE, parent.getId());
                    } else if ((pState == 6) || (pState == 7)) {
                        throw new DataException(DataException.PARENT_ENTITY_FINISHED,
                                parent.getId());
                    }
                }

                LOG.debug("removeEntity() removing entity : [" + existing.getEntityType() + "::"
                        + existing.getName() + "::" + existing.getCode()
                        + "] from parent : [" + parent.getEntityType() + "::" + parent.getName()
                        + "::" + parent.getCode() + "]");

                parent.removeChild(existing);
            }
        } else {
            LOG.debug("removeEntity() removing entity : [" + existing.getEntityType() + "::"
                    + existing.getName() + "::" + existing.getCode() + "] from top list");

            // remove top level
            pendingEntities.remove(existing);
        }

        // The removed pending instance is recorded, not the caller's argument.
        recordRemoved(existing);

        return true;
    }

    @Override
    public boolean removeEntitiesExcept(List entities, boolean forceParent,
            boolean forceEntity) throws DataException {
        // check if in transaction
        if (pendingEntities == null) {
            throw new DataException(DataException.NOT_WITHIN_TRANSACTION, null);
        }

        // The type to prune comes from the first entity only; each pending entity of that type
        // whose type and id are absent from the given list is removed. A null or empty list
        // removes nothing.
        if (entities != null && !entities.isEmpty()) {
            Entity e = (Entity) entities.get(0);

            List matches = new ArrayList();
            collectEntitiesOfType(pendingEntities, e.getEntityType(), matches);

            if (!matches.isEmpty()) {
                // Iterating the separate matches list keeps removals from disturbing the loop; a
                // DataException from one removal propagates and stops it, leaving earlier removals
                // in the pending tree.
                Iterator iter = matches.iterator();
                while (iter.hasNext()) {
                    Entity existing = (Entity) iter.next();
                    Entity keep = findEntityIn(entities, existing.getEntityType(),
                            existing.getId());
                    if (keep == null) {
                        removeEntityWithOptions(existing, forceParent, forceEntity);
                    }
                }
            }
        }

        return true;
    }

    @Override
    public synchronized void beginTransaction(boolean doRollback, boolean dryRun) {
        // Waiting on lock, which is this manager, releases the monitor held by this synchronized
        // method so commit or rollback can run; the loop rechecks after every wake-up or
        // interrupt.
        while (pendingEntities != null) {
            // transaction still busy, wait for existing transaction to finish
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }

        LOG.info("Begin transaction : type = " + (dryRun ? "dry run" : "real"));

        pendingEntities = Collections.synchronizedList(new ArrayList());

        // doRollback starts from an empty pending list. Otherwise a real run holds the same Entity
        // objects as the committed list, so in-place edits act on them directly; a dry run fills
        // it with Trip or Location copies from their copy constructors, and stays empty for any
        // other top type or none.
        if (!doRollback) {
            if (dryRun) {
                int type = getTopEntityType();
                if (type == Entity.TYPE_TRIP) {
                    for (Iterator trips = entities.iterator(); trips.hasNext();) {
                        pendingEntities.add(new Trip((Trip) trips.next()));
                    }
                } else if (type == Entity.TYPE_LOCATION) {
                    for (Iterator locations = entities.iterator(); locations.hasNext();) {
                        pendingEntities.add(new Location((Location) locations.next()));
                    }
                }

            } else {
                pendingEntities.addAll(entities);
            }
        }
    }

    @Override
    public synchronized void rollbackTransaction() throws DataException {
        if (pendingEntities == null) {
            throw new DataException(DataException.NOT_WITHIN_TRANSACTION, null);
        }

        LOG.info("Rollback transaction");

        // Nulling pending ends the transaction before notify, so the woken beginTransaction sees
        // null and leaves its loop.
        pendingEntities.clear();
        pendingEntities = null;

        // Updates recorded during the discarded transaction are dropped with it.
        clearDataModelUpdates();

        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public synchronized void commitTransaction() throws DataException {
        if (pendingEntities == null) {
            throw new DataException(DataException.NOT_WITHIN_TRANSACTION, null);
        }

        LOG.info("Commit transaction");

        // The committed list is rebuilt from pending; Collections.sort requires the entities to be
        // Comparable.
        entities.clear();
        entities.addAll(pendingEntities);

        pendingEntities.clear();
        pendingEntities = null;

        Collections.sort(entities);

        // Saving happens before listeners run, so onCommit sees the persisted state; notify comes
        // last to admit the next waiting transaction.
        saveEntities();

        notifyCommitListeners();

        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public void cleanupAttachments() {
        // attachments referenced by the committed entities but no longer
        // referenced by the pending entities are removed

        List found = new ArrayList();
        List pendFound = new ArrayList();
        List remove = new ArrayList();

        // A reference found in the committed tree but not in the pending tree is passed for
        // removal, once per occurrence. Example: committed refs a, b and pending ref b remove a.
        // Outside a transaction pending is null, pendFound stays empty and every committed
        // reference is passed.
        collectAttachmentReferences(entities, found);
        collectAttachmentReferences(pendingEntities, pendFound);

        for (Iterator iter = found.iterator(); iter.hasNext();) {
            String b = (String) iter.next();
            boolean exist = false;
            for (Iterator piter = pendFound.iterator(); piter.hasNext();) {
                String pb = (String) piter.next();
                if (b.equals(pb)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                remove.add(b);
            }
        }

        if (!remove.isEmpty()) {
            attachmentManager.removeAttachments(remove);
        }
    }

    /**
     * Gathers references from each entity and, recursively, its children, duplicates included.
     */
    private void collectAttachmentReferences(List entities, List found) {
        if (entities == null || entities.isEmpty()) {
            return;
        }

        for (int i = 0; i < entities.size(); ++i) {
            Entity e = (Entity) entities.get(i);

            List refs = e.getAttachmentReferences();
            if (refs != null && !refs.isEmpty()) {
                found.addAll(refs);
            }

            List children = e.getChildEntities();
            if (children != null && !children.isEmpty()) {
                collectAttachmentReferences(children, found);
            }
        }
    }

    @Override
    public void saveEntities() {
        // Writes the committed list only; pending edits reach the store after commitTransaction.
        persistence.putList(ENTITIES_KEY, entities, false);
    }

    //
    // Listeners

    @Override
    public void addCommitListener(CommitListener listener) {
        if (listener == null) {
            return;
        }
        // Removing first keeps each listener registered at most once, and re-adding moves it to
        // the end of the call order.
        removeCommitListener(listener);
        commitListeners.add(listener);
    }

    @Override
    public void removeCommitListener(CommitListener listener) {
        if (listener == null) {
            return;
        }
        commitListeners.remove(listener);
    }

    private void notifyCommitListeners() {
        // everything was good, notify the commit listeners
        LOG.debug("Logging all entities");
        logEntities(entities, null);
        LOG.debug("~ Logging all entities");

        // Listeners run synchronously on the committing thread while this manager's monitor is
        // held.
        for (int i = 0; i < commitListeners.size(); ++i) {
            CommitListener listener = (CommitListener) commitListeners.get(i);
            listener.onCommit();
        }
    }

    /**
     * Each child level is logged two spaces further indented than its parent.
     */
    private void logEntities(List entities, String prefix) {
        if (entities != null) {
            Iterator iter = entities.iterator();
            while (iter.hasNext()) {
                Entity e = (Entity) iter.next();
                LOG.debug((prefix != null ? prefix : "") + e.toStringShort());

                List children = e.getChildEntities();
                logEntities(children, "  " + (prefix != null ? prefix : ""));
            }
        }
    }

    @Override
    public void addViewListener(ViewListener listener) {
        if (listener == null) {
            return;
        }
        // Removing first keeps each view listener registered at most once.
        removeViewListener(listener);
        viewListeners.add(listener);
    }

    @Override
    public void removeViewListener(ViewListener listener) {
        if (listener == null) {
            return;
        }
        viewListeners.remove(listener);
    }

    /**************************************/
    /****** MISC methods **************/
    /************************************/

    @Override
    public List getDataModelUpdates() {
        // Returns the live synchronized list itself, so later edits and clears show through.
        return dataModelUpdates;
    }

    @Override
    public void clearDataModelUpdates() {
        dataModelUpdates.clear();
    }

    /**
     * Action codes: 1 added, 2 changed, 3 removed, as set by these three helpers.
     */
    private void recordAdded(Entity entity) {
        addDataModelUpdate(entity, 1);
    }

    private void recordChanged(Entity entity) {
        addDataModelUpdate(entity, 2);
    }

    private void recordRemoved(Entity entity) {
        addDataModelUpdate(entity, 3);
    }

    private void addDataModelUpdate(Entity entity, int action) {
        Entity parentEntity = entity.getParentEntity();
        // Top-level entities are recorded with their own code and name. A child task is never
        // recorded itself but as a change (2) of its parent, recursively; other children carry
        // their parent's code and name. Example: removing a task under a location under a trip
        // records action 2 for the location with the trip's code and name.
        if (parentEntity == null) {
            // top level
            dataModelUpdates.add(new DataModelUpdate(action, entity.getEntityType(), entity
                    .getCode(), entity.getName()));
        } else {
            // has parent. Record if item is a task
            if (entity.getEntityType() == Entity.TYPE_TASK) {
                // record as change to parent
                addDataModelUpdate(entity.getParentEntity(), 2);
            } else {
                dataModelUpdates.add(new DataModelUpdate(action, entity.getEntityType(), entity
                        .getCode(), entity.getName(), parentEntity.getCode(), parentEntity.getName()));
            }
        }
    }

    private void notifyViewListeners(Entity entity) {
        // Called only after the viewed flag has been set.
        for (int i = 0; i < viewListeners.size(); ++i) {
            ((ViewListener) viewListeners.get(i)).onEntityViewed(entity);
        }
    }
}

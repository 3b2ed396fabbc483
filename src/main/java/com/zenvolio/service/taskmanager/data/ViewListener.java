/*
 * Callback run by DataManager the first time an entity is marked viewed.
 */
package com.zenvolio.service.taskmanager.data;

import com.zenvolio.service.model.taskmanager.Entity;

public interface ViewListener {
    void onEntityViewed(Entity e);
}

/*
 * Queries and sets integer-coded permissions and reports an integer level.
 */
package com.zenvolio.service.adapter;

public interface PermissionChecker {
    boolean isAllowed(int permission);

    boolean setAllowed(int permission, boolean allowed);

    int getLevel();
}

/*
 * Declares an empty package-private class with no members.
 */
package com.zenvolio.service.taskmanager.integration;

class TransFollowPlaceholder {

}

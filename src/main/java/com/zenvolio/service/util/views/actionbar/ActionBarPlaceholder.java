/*
 * Empty package-private class in the action bar views package, with no members.
 */
package com.zenvolio.service.util.views.actionbar;

class ActionBarPlaceholder {
}

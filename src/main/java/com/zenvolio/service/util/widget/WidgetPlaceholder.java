/*
 * Empty package-private class in the widget package, with no members.
 */
package com.zenvolio.service.util.widget;

class WidgetPlaceholder {
}

/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zenvolio.service.activitymanager.views;

class EmptyHolder {

}

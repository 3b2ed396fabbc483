/*
 * Callback the controller invokes when a service item changes.
 */
package com.zenvolio.service.service.views;

public interface ServiceChangeListener {

    public void onServiceChanged(ServiceItem serviceItem);
}

/*
 * Called with the clicked view and the action bound to it.
 */
package com.zenvolio.service.service.actions;

import android.view.View;

public interface ServiceActionListener
{
  public void onAction(View ownerView, ServiceAction action);
}

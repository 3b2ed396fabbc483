/*
 * Base for the actions the manager shows. The tag becomes the view's tag and is used to find the
 * view again. A null listener means no click handler, and null layout params mean the manager's
 * default sizing.
 */
package com.zenvolio.service.service.actions;

import android.view.ViewGroup;

public abstract class ServiceAction
{
  private final String tag;
  private final ServiceActionListener listener;
  private final ViewGroup.LayoutParams layoutParams;

  public ServiceAction(String tag, ServiceActionListener listener)
  {
    this(tag, listener, null);
  }

  public ServiceAction(String tag, ServiceActionListener listener, ViewGroup.LayoutParams layoutParams)
  {
    this.tag = tag;
    this.listener = listener;
    this.layoutParams = layoutParams;
  }

  public String getTag()
  {
    return tag;
  }

  public ServiceActionListener getListener()
  {
    return listener;
  }

  public ViewGroup.LayoutParams getLayoutParams()
  {
    return layoutParams;
  }
}

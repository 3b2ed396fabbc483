/*
 * An action backed by a ready-made ImageStateButton, which the manager attaches as it is instead
 * of building a view. A null button is skipped when binding.
 */
package com.zenvolio.service.service.actions;

import android.view.ViewGroup;

import com.zenvolio.service.util.widget.ImageStateButton;

public class ImageButtonAction extends ServiceAction
{
  private final ImageStateButton button;

  /**
   * Has no listener, so no click handler is attached.
   */
  public ImageButtonAction(String type, ImageStateButton button) {
    super(type, null);

    this.button = button;
  }

  public ImageButtonAction(String type, ImageStateButton button, ServiceActionListener listener)
  {
    super(type, listener);

    this.button = button;
  }

  public ImageButtonAction(String type, ImageStateButton button, ServiceActionListener listener, ViewGroup.LayoutParams layoutParams)
  {
    super(type, listener, layoutParams);

    this.button = button;
  }

  public ImageStateButton getButton()
  {
    return button;
  }
}

/*
 * An action drawn as a MaskingImageButton that shows a drawable resource, with an optional
 * background colour.
 */
package com.zenvolio.service.service.actions;

public class ImageResourceAction extends ServiceAction
{
  private final int imageResource;
  private final int backgroundColor;

  public ImageResourceAction(String type, int imageResource, ServiceActionListener listener)
  {
    super(type, listener);
    
    this.imageResource = imageResource;
    // -1 marks no colour, so the manager keeps the button's own background; as an ARGB int, -1 is
    // opaque white.
    this.backgroundColor = -1;
  }

  public ImageResourceAction(String type, int imageResource, int backgroundColor, ServiceActionListener listener)
  {
    super(type, listener);

    this.imageResource = imageResource;
    this.backgroundColor = backgroundColor;
  }

  public int getImageResource()
  {
    return imageResource;
  }

  public int getBackgroundColor()
  {
    return backgroundColor;
  }
}

/*
 * An action drawn as a text Button, labelled either by a literal string or by a string resource
 * id, with an optional background colour.
 */
package com.zenvolio.service.service.actions;

public class TextButtonAction extends ServiceAction
{
  private final String label;
  private final int labelResId;
  private final int backgroundColor;

  public TextButtonAction(String type, String label, ServiceActionListener listener)
  {
    super(type, listener);
    
    this.label = label;
    // -1 marks "no resource id"; the manager uses the literal label first whenever it is non-null.
    this.labelResId = -1;
    // -1 means no colour, so the button keeps its style's background.
    this.backgroundColor = -1;
  }

  public TextButtonAction(String type, String label, int backgroundColor, ServiceActionListener listener)
  {
    super(type, listener);
    
    this.label = label;
    this.labelResId = -1;
    this.backgroundColor = backgroundColor;
  }

  public TextButtonAction(String type, int labelResId, ServiceActionListener listener)
  {
    super(type, listener);
    
    // The label is null here, so the manager falls back to labelResId.
    this.label = null;
    this.labelResId = labelResId;
    this.backgroundColor = -1;
  }

  public TextButtonAction(String type, int labelResId, int backgroundColor, ServiceActionListener listener)
  {
    super(type, listener);
    
    this.label = null;
    this.labelResId = labelResId;
    this.backgroundColor = backgroundColor;
  }

  public String getLabel()
  {
    return label;
  }

  public int getLabelResId()
  {
    return labelResId;
  }

  public int getBackgroundColor()
  {
  	return backgroundColor;
  }
}

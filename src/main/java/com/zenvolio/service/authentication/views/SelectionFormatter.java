/*
 * Text formatter for device selection entries that returns each entry unchanged; format casts its
 * argument to String, so any other type throws ClassCastException.
 */
package com.zenvolio.service.authentication.views;

import com.zenvolio.service.util.widget.TextFormatter;

class SelectionFormatter implements TextFormatter {
  final RemoteDeviceSelection owner;

  SelectionFormatter(final RemoteDeviceSelection outer) {
    owner = outer;
  }

  @Override
  public String format(final Object text) {
    return formatText((String) text);
  }

  public String formatText(final String text) {
    return text;
  }
}

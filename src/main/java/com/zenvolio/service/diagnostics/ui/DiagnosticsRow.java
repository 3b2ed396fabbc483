package com.zenvolio.service.diagnostics.ui;

/**
 * A diagnostics data row displayed in the list.
 */
public interface DiagnosticsRow {
}

package com.zenvolio.service.diagnostics.ui;

/**
 * A diagnostics row with a label and its value, displayed in the list.
 */
public class DataItem implements DiagnosticsRow {

	private final String label;
	private final String value;

	/**
	 * Both texts are stored as given and shown as they are.
	 */
	public DataItem(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}

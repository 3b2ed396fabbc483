package com.zenvolio.service.diagnostics.ui;

/**
 * A diagnostics section displayed in the list.
 */
public class SectionItem implements DiagnosticsRow {
	
	private final String title;
	
	/**
	 * The title is stored as given and shown as the section header.
	 */
	public SectionItem(String title){
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}

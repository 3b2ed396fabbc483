/*
 * Serves as the base for report builders that collect section and data rows into one list,
 * resolving labels through the Resources given to startReport. startReport must run before any add
 * method, since both the list and the resources are set there. Missing values become "-", and a
 * null formatter falls back to toString.
 */
package com.zenvolio.service.diagnostics.data;

import android.content.res.Resources;

import com.zenvolio.service.diagnostics.ui.DataItem;
import com.zenvolio.service.diagnostics.ui.SectionItem;
import com.zenvolio.service.diagnostics.views.ViewFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportBuilder {

	/**
	 * Static, so one formatter of each kind serves every builder.
	 */
	protected static ViewFormatter dateFormat = new DateFormatter("HH:mm:ss dd/MM/yyyy");
	protected static ViewFormatter integerFormat = new DecimalFormatter("0");
	protected static ViewFormatter decimalFormat = new DecimalFormatter("0.00");
	protected static ViewFormatter yesNoFormat = new BooleanYesNoFormatter();
	protected static ViewFormatter onOffFormat = new OnOffFormatter();

	private List items;
	private Resources resources;
	
	protected void startReport(Resources resources) {
		this.resources = resources;
		
		// The same list is cleared and reused, so a list returned by an earlier getItems call is
		// emptied and refilled by the next report.
		if (items != null) {
			items.clear();
		}
		else {
			items = new ArrayList();
		}
	}
	
	protected List getItems() {
		return items;
	}
	
	protected void addHeader(int resourceId) {
		items.add(new SectionItem(resources.getString(resourceId)));
	}
	
	protected void addItem(String name, String value) {
		items.add(new DataItem(name, value));
	}
	
	protected void addLabeledItem(int dataLableResourceId, String value) {
		items.add(new DataItem(resources.getString(dataLableResourceId), value));
	}
	
	protected void addResourceItem(int dataLableResourceId, int valueResourceId) {
		items.add(new DataItem(resources.getString(dataLableResourceId),
				resources.getString(valueResourceId)));
	}
	
	/**
	 * Unlike addFormattedMapItem, takes the value directly rather than looking it up in a map.
	 */
	protected void addFormattedItem(int dataLableResourceId, Object value, ViewFormatter format) {
		if (value != null) {
			if (format != null) {
				items.add(new DataItem(resources.getString(dataLableResourceId),
						format.format(value)));
			}
			else {
				items.add(new DataItem(resources.getString(dataLableResourceId),
						value.toString()));
			}
		}
		else {
			items.add(new DataItem(resources.getString(dataLableResourceId),
					"-"));
		}
	}
	
	protected void addMapItem(Map data, String dataName, int dataLableResourceId) {
		Object value = data.get(dataName);
		// Shows the value's toString with no formatting; a missing key or null value gives "-".
		String valueString = (value != null) ? value.toString() : "-";
		items.add(new DataItem(resources.getString(dataLableResourceId),
				valueString));
	}
	
	protected void addFormattedMapItem(Map data, String dataName, int dataLableResourceId, ViewFormatter format) {
		Object value = data.get(dataName);
		if (value != null) {
			if (format != null) {
				items.add(new DataItem(resources.getString(dataLableResourceId),
						format.format(value)));
			}
			else {
				items.add(new DataItem(resources.getString(dataLableResourceId),
						value.toString()));
			}
		}
		else {
			items.add(new DataItem(resources.getString(dataLableResourceId),
					"-"));
		}
	}

}

/*
 * Serializable holder for the firmware, dcf, profile and serial strings of a device;
 * FmsDataCollector copies the first three into its data map when non-empty.
 */
package com.zenvolio.service.fms;

import java.io.Serializable;

public class VersionInfo implements Serializable {

	/**
	 * A fixed serial version keeps stored instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -3501666849157610030L;
	
	private String firmware;
	private String dcf;
	private String profile;
	/**
	 * Only serial is left out of the collector's data map.
	 */
	private String serial;
	
	public VersionInfo(String firmware, String dcf, String profile, String serial) {
		this.firmware = firmware;
		this.dcf = dcf;
		this.profile = profile;
		this.serial = serial;
	}
	
	public String getFirmware() {
		return firmware;
	}
	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}
	public String getDcf() {
		return dcf;
	}
	public void setDcf(String dcf) {
		this.dcf = dcf;
	}
	public String getProfile() {
		return profile;
	}
	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	@Override
	public String toString() {
		return "VersionInfo [dcf=" + dcf + ", firmware=" + firmware
				+ ", profile=" + profile + ", serial=" + serial + "]";
	}
	
}

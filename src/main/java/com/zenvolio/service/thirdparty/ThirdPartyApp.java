package com.zenvolio.service.thirdparty;

import java.io.Serializable;

/**
 * Description of a third party app that the server wants on the device: the package and the
 * version to install, and whether it is shown to drivers. The list is kept in the persistence
 * store.
 */
public class ThirdPartyApp implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int version;
	private String packageName;
	private String versionName;
	private boolean visible = true;

	public ThirdPartyApp() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The version code to install.
	 */
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * Hidden apps are only offered while the installer is logged in.
	 */
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}

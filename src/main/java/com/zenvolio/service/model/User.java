package com.zenvolio.service.model;

import java.io.Serializable;

/**
 * A driver or other user of the device. Two users are the same when their ids are.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 6410251793127380529L;

	private final String id;
	private final String firstName;
	private final String lastName;
	private final String language;
	private final String tachoId;
	private long loginTime;
	private boolean generatedUser;

	/**
	 * A user known only by the id it logged in with (not in the synchronised user list).
	 */
	public User(String id) {
		this(id, null, null, null, null);
		this.generatedUser = true;
	}

	public User(String id, String firstName, String lastName, String language, String tachoId) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.language = language;
		this.tachoId = tachoId;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getLanguage() {
		return language;
	}

	public String getTachoId() {
		return tachoId;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public boolean isGeneratedUser() {
		return generatedUser;
	}

	/**
	 * Identifies one login of this user (its login time), so that its login and logout traces
	 * can be paired.
	 */
	public String getSessionId() {
		return Long.toString(loginTime);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof User))
			return false;
		User other = (User) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public String toString() {
		return "User [id=" + id + ", firstName=" + firstName + ", lastName=" + lastName + ", language=" + language
				+ ", tachoId=" + tachoId + ", loginTime=" + loginTime + "]";
	}
}

/*
 * Serializable value for one SMS: an optional id, a phone number and the text, with equals and
 * hashCode over all three fields and two nulls counted as equal.
 */
package com.zenvolio.service.model.sms;

import java.io.Serializable;

public class Sms implements Serializable {
	
	private static final long serialVersionUID = 2132601977418705970L;
	private final String id;
	private final String phoneNumber;
	private final String message;

	public Sms(String phoneNumber, String message) {
		super();
		// The two-argument form leaves id null, so such an Sms equals only another whose id is
		// also null.
		this.id = null;
		this.phoneNumber = phoneNumber;
		this.message = message;
	}
	
	public Sms(String id, String phoneNumber, String message) {
		super();
		this.id=id;
		this.phoneNumber = phoneNumber;
		this.message = message;
	}
	
	public String getId() {
		return id;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public String getMessage() {
		return message;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field adds 0, in step with equals, so equal messages always hash alike.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result + ((phoneNumber == null) ? 0 : phoneNumber.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison means a subclass instance never equals a plain Sms.
		if (getClass() != obj.getClass())
			return false;
		Sms other = (Sms) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (message == null) {
			if (other.message != null)
				return false;
		} else if (!message.equals(other.message))
			return false;
		if (phoneNumber == null) {
			if (other.phoneNumber != null)
				return false;
		} else if (!phoneNumber.equals(other.phoneNumber))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Sms ["+"id="+id+";phone="+phoneNumber+";message="+message+"]";
	}
	
}

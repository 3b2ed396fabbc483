/*
 * Serializable outcome of an operation, carrying an id, an OK or NOK result string, a description,
 * an exception message and a list of warnings. Because the constructor is private, instances are
 * built through getOK or getNOK, and the public setters can change any field afterwards. isOK
 * tests the result string, while equals, hashCode and toString all cover the same five fields.
 */
package com.zenvolio.service.model.attachments;

import java.io.Serializable;
import java.util.List;

public class OperationResult implements Serializable {

	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = -4283000745204310658L;

	
	public static final String OK = "OK";
	
	public static final String NOK = "NOK";

	/**
	 * Construct OK result
	 */
	public static OperationResult getOK(String id, List warnings){
		// Leaves description and exception null and stores the warnings list as given.
		OperationResult result = new OperationResult();
		result.setId(id);
		result.setResult(OK);
		result.setWarnings(warnings);
		return result;
	}

	/**
	 * Construct NOK result
	 */
	public static OperationResult getNOK(String id, Throwable e, List warnings){
		// Throws NullPointerException if e is null, because e.getMessage() is called below.
		OperationResult result = new OperationResult();
		result.setId(id);
		result.setResult(NOK);
		// Exception and description receive the same message text; a Throwable without a message
		// leaves both null.
		result.setException(e.getMessage());
		result.setDescription(e.getMessage());
		result.setWarnings(warnings);
		return result;
	}
	/*
	 * result object attribut id
	 */
	private String id;
	/*
	 * result object attribut result
	 */
	private String result;
	/*
	 * result object attribut description
	 */
	private String description;
	/*
	 * result object attribut exception
	 */
	private String exception;
	/*
	 * result object attribut warnings
	 */
	private List warnings;
	/**
	 * Construct an empty operation result; use getOK or getNOK.
	 */
	private OperationResult() {
		
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResult() {
		return this.result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getException() {
		return this.exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public List getWarnings() {
		return this.warnings;
	}

	public void setWarnings(List warnings) {
		this.warnings = warnings;
	}

	public boolean isOK() {
		// Calling equals on the constant handles a null result, which yields false, just as NOK or
		// any other string does.
		return OK.equals(result);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// The five fields are folded in a fixed order with multiplier 31, and each null counts as
		// 0. Because the setters are public, changing a field after putting the object into a hash
		// set or map changes this value, and the entry can no longer be found.
		int result = 1;
		result = prime * result
				+ ((description == null) ? 0 : description.hashCode());
		result = prime * result
				+ ((exception == null) ? 0 : exception.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result
				+ ((this.result == null) ? 0 : this.result.hashCode());
		result = prime * result
				+ ((warnings == null) ? 0 : warnings.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses instanceof, so a subclass instance can equal an OperationResult when all five
		// fields match.
		if (!(obj instanceof OperationResult))
			return false;
		OperationResult other = (OperationResult) obj;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (exception == null) {
			if (other.exception != null)
				return false;
		} else if (!exception.equals(other.exception))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (result == null) {
			if (other.result != null)
				return false;
		} else if (!result.equals(other.result))
			return false;
		if (warnings == null) {
			if (other.warnings != null)
				return false;
		} else if (!warnings.equals(other.warnings))
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "OperationResult [description=" + description + ", exception="
				+ exception + ", id=" + id + ", result=" + result
				+ ", warnings=" + warnings + "]";
	}

}

/*
 * Runtime exception that carries a short error name next to a readable message, built only through
 * static factories because the constructor is private. Each factory pairs one name constant with
 * its message template and, where the template holds the {1} placeholder, splices the item code in
 * through replaceFirstOccurrence. Callers read the name back with getName to tell errors apart
 * without parsing the message.
 */
package com.zenvolio.service.model.taskmanager;

public class TaskManagerException extends RuntimeException {
	public static final String NOT_FOUND = "NOT_FOUND";
	public static final String NOT_FOUND_MESSAGE = "Item with code {1} not found on device";

	public static final String PARENT_NOT_FOUND = "PARENT_NOT_FOUND";
	public static final String PARENT_NOT_FOUND_MESSAGE = "Parent item not found on device, item with code {1} update not possible";
	
	public static final String INVALID_STATE = "INVALID_STATE";
	public static final String INVALID_STATE_MESSAGE = "Item with code {1} is active and is not updateable";

	public static final String DUPLICATE_CODE = "DUPLICATE_CODE";
	public static final String DUPLICATE_CODE_MESSAGE = "Item with code {1} already present on device";

	public static final String UNKNOWN_TASK_TYPE_CODE = "UNKNOWN_TASK_TYPE_CODE";
	public static final String UNKNOWN_TASK_TYPE_CODE_MESSAGE = "Invalid task activity type in operation";
	
	public static final String DEVICE_ERROR = "DEVICE_ERROR";
	
	private static final String PLACEHOLDER = "{1}";

	private static final long serialVersionUID = -4828397028692669287L;

	/**
	 * Error kind chosen by the factory that built the exception; it is one of the name constants
	 * and nothing in this class changes it afterwards.
	 */
	private String name = null;

	private TaskManagerException(String name, String message) {
		super(message);
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public static TaskManagerException getInvalidStateException(String code) {
		return new TaskManagerException(INVALID_STATE, replaceFirstOccurrence(INVALID_STATE_MESSAGE, PLACEHOLDER, code));
	}

	public static TaskManagerException getParentNotFoundException(String code) {
		return new TaskManagerException(PARENT_NOT_FOUND, replaceFirstOccurrence(PARENT_NOT_FOUND_MESSAGE, PLACEHOLDER, code));
	}
	
	public static TaskManagerException getNotFoundException(String code) {
		return new TaskManagerException(NOT_FOUND, replaceFirstOccurrence(NOT_FOUND_MESSAGE, PLACEHOLDER, code));
	}

	/**
	 * Device messages are passed through unchanged, with no placeholder substitution.
	 */
	public static TaskManagerException getDeviceErrorException(String message) {
		return new TaskManagerException(DEVICE_ERROR, message);
	}

	public static TaskManagerException getDuplicateCodeException(String code) {
		return new TaskManagerException(DUPLICATE_CODE, replaceFirstOccurrence(DUPLICATE_CODE_MESSAGE, PLACEHOLDER, code));
	}	
	
	public static TaskManagerException getUnkownTaskTypeCodeException() {
		// This template has no placeholder, so no code is taken or spliced in.
		return new TaskManagerException(UNKNOWN_TASK_TYPE_CODE, UNKNOWN_TASK_TYPE_CODE_MESSAGE);
	}	

	/**
	 * Puts the replacement where the first search hit is. For example, NOT_FOUND_MESSAGE with code
	 * A1 finds {1} at 15 and gives "Item with code " + "A1" + " not found on device". A null code
	 * becomes the text null through string concatenation. When indexOf returns -1 or 0, the
	 * template comes back as it is.
	 */
	private static String replaceFirstOccurrence(String text, String search, String replacement) {
		int pos = text.indexOf(search);
		if (pos <= 0)
			return text;
		else
			return text.substring(0, pos) + replacement + text.substring(pos + search.length());
	}
}

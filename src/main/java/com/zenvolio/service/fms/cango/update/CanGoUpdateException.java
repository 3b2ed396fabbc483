/*
 * Checked exception for a failed CanGo update step; the uploader throws it when a block stays
 * unacknowledged after all send retries.
 */
package com.zenvolio.service.fms.cango.update;

public class CanGoUpdateException extends Exception {

	public CanGoUpdateException() {
		super();
	}

	public CanGoUpdateException(String message, Throwable cause) {
		super(message, cause);
	}

	public CanGoUpdateException(String message) {
		super(message);
	}

	public CanGoUpdateException(Throwable cause) {
		super(cause);
	}

}

// Stand-in for the billing helper's IabResult (no billing service is rebuilt here).
package com.mario.inapputil;

public class IabResult {
	private final boolean success;
	private final String message;

	/**
	 * Takes a success flag instead of the billing response code the real IabResult keeps.
	 */
	public IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	@Override
	public String toString() {
		return message;
	}
}

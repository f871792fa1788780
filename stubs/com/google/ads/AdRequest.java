// Stand-in for the ad SDK's AdRequest (no ad service is rebuilt here).
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		/**
		 * Only NO_FILL exists here; the SDK's ErrorCode also has other failures.
		 */
		NO_FILL
	}
}

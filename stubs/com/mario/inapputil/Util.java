// Stand-in for the billing helper's Util (no billing service is rebuilt here).
package com.mario.inapputil;

import android.util.Log;

public class Util {
	public static void Debug(String tag, String message) {
		Log.d(tag, message);
	}
}

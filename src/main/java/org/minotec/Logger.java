/*
 * Static wrappers forward a message to the native Log method, tagging it with code 1 (LogD)
 * through 4 (LogE).
 */
package org.minotec;

public class Logger {


	public static void LogD(String msg) {
		Log(msg, 1);
	}

	public static void LogI(String msg) {
		Log(msg, 2);
	}

	public static void LogW(String msg) {
		Log(msg, 3);
	}

	public static void LogE(String msg) {
		Log(msg, 4);
	}

	public static native void Log(String msg, int type);

}

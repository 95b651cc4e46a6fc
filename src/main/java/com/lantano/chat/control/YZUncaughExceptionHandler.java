/*
 * Uncaught-exception handler that only logs the throwable through YYIMLogger.
 */
package com.lantano.chat.control;

import com.lantano.sns.im.log.YYIMLogger;

public class YZUncaughExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		YYIMLogger.e(ex);
	}
}

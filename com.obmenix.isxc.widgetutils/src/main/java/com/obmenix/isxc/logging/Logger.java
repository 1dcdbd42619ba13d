/*
 * Holds one shared instance that writes errors and warnings to the Eclipse log of this class's
 * bundle. Callers get it from getInstance, and each logging method builds one Status and passes it
 * to that log.
 */
package com.obmenix.isxc.logging;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;

/**
 * Logs the client's errors and warnings to the Eclipse platform log.
 */
public final class Logger {

	private static final Logger INSTANCE = new Logger();

	private final ILog log = ILog.of(Logger.class);

	private Logger() {
	}

	public static Logger getInstance() {
		return INSTANCE;
	}

	public void logError(String message) {
		log.log(Status.error(message));
	}

	public void logError(String message, Throwable exception) {
		log.log(Status.error(message, exception));
	}

	public void logWarning(String message, Throwable exception) {
		log.log(Status.warning(message, exception));
	}
}

/*
 * Logs an exception at SEVERE when fatal or WARNING otherwise, then rethrows fatal ones as
 * IllegalStateException wrapping the original exception.
 */
package org.brinorel.qms.exception;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ExceptionHandler {

	public static void handleException(Exception e, boolean fatal) {
		handleException(e, "org.brinorel.qms", fatal);
	}

	public static void handleException(Exception e, String source, boolean fatal) {

		Logger.getLogger(source).log(fatal ? Level.SEVERE : Level.WARNING, e.getMessage(), e);
		if (fatal) throw new IllegalStateException(e.getMessage(), e);
	}
}

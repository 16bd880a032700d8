/*
 * Checked exception carrying a message and its underlying cause.
 */
package org.brinorel.qms.exception;

public class QMSException extends Exception {

	private static final long serialVersionUID = 1L;

	public QMSException(String message, Throwable cause) {
		super(message, cause);
	}
}

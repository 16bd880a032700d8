/*
 * Checks that a non-fatal call just logs and returns, while a fatal call throws
 * IllegalStateException whose cause is the same exception instance.
 */
package org.brinorel.qms.exception;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ExceptionHandlerTest {

	@Test
	public void fatalThrowsWithCauseAndNonFatalReturns() {

		Exception e = new QMSException("broken", null);
		ExceptionHandler.handleException(e, "org.brinorel.qms.test", false);
		try {
			ExceptionHandler.handleException(e, true);
			fail("fatal call returned");
		} catch (IllegalStateException thrown) {
			assertSame(e, thrown.getCause());
		}
	}
}

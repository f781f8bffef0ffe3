/*
 * Stand-in for the AMW model weaver (org.eclipse.gmt.weaver), which no registry serves.
 */
package org.eclipse.gmt.weaver.exception;

public class WeaverException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeaverException(String message) {
		super(message);
	}
}

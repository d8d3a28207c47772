// Stand-in for LitePal's DataSupportException (the LitePal ORM is served by no reachable
// registry): the unchecked exception every database failure of the stand-in ends up as.
package org.litepal.exceptions;

public class DataSupportException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DataSupportException(String message) {
		super(message);
	}

	public DataSupportException(String message, Throwable cause) {
		super(message, cause);
	}
}

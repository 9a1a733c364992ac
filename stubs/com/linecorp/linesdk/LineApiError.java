/* Stand-in for the LINE SDK's LineApiError (stubs/): the message of a failed or cancelled login;
   toString() gives the message. */
package com.linecorp.linesdk;

public class LineApiError {
	private final String message;

	public LineApiError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}

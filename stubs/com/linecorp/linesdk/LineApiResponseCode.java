/* Stand-in for the LINE SDK's LineApiResponseCode (stubs/): how a login ended. */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
	SUCCESS,
	CANCEL,
	SERVER_ERROR,
	INTERNAL_ERROR
}

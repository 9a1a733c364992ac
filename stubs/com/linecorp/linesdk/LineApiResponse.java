/* Stand-in for the LINE SDK's LineApiResponse (stubs/): wraps the data that LineApiClient answers
   with. */
package com.linecorp.linesdk;

public class LineApiResponse<T> {
	private final T responseData;

	public LineApiResponse(T responseData) {
		this.responseData = responseData;
	}

	public T getResponseData() {
		return responseData;
	}
}

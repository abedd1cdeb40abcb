/*
 * Pairs a numeric billing response code with a readable message built from IabHelper's description
 * of that code; only code 0 counts as success.
 */
package com.google.android.util;

// Result of a purchase operation
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// Null, empty or whitespace-only text, such as "  ", gives the bare description; other
		// text is followed by the description in parentheses.
		if (message == null || message.trim().length() == 0) {
			mMessage = IabHelper.getResponseDesc(response);
		} else {
			mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + getMessage();
	}
}

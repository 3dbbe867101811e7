// Stand-in for the Play in-app billing helper's IabResult (com.selnovia.colordatingnew.util), whose
// billing library and service can't be had here; written from the app's calls.
package com.selnovia.colordatingnew.util;

public class IabResult {

    private final int response;
    private final String message;

    /** response 0 means success, anything else a failure. */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}

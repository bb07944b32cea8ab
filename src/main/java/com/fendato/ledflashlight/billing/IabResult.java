/*
 * Pairs a billing response code with a message. Success means exactly code 0, so store errors and
 * the helper's own -1001 both count as failures.
 */
package com.fendato.ledflashlight.billing;

/**
 * The outcome of an in-app billing operation: a billing response code and a message.
 */
public class IabResult {

    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}

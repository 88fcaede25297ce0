/*
 * Stand-in for the Sygic remote API's GeneralException (the navigation app behind that API is a
 * host program these machines lack): a remote call that failed, with the reason as its message.
 */
package com.sygic.sdk.remoteapi.exception;

public class GeneralException extends Exception {
    public GeneralException(String message) {
        super(message);
    }
}

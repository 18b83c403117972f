package com.tellalin.app.pokktsdk.exceptions;

public class TellalinException extends Exception {
    public TellalinException(String message) {
        super(message);
    }
}

/*
 * Holds a message and an optional error text and joins them into one log line.
 */
package com.dravera.globussmarthouse.service;

/**
 * A line that the service reports to the activity: a message, and an error text when it failed.
 */
public class ServiceResult {
    public String message;
    public String error;

    public ServiceResult() {
    }

    public ServiceResult(String error) {
        this.error = error;
    }

    public ServiceResult(String message, String error) {
        this.message = message;
        this.error = error;
    }

    // The text to log: the message, then the error.
    @Override
    public String toString() {
        // With message "Send" and error "timeout" the result is "Send: timeout". With no message
        // it is just "timeout", and an empty error adds nothing.
        String text = message != null ? message : "";
        if (error != null && !error.isEmpty())
            text = text.isEmpty() ? error : text + ": " + error;
        return text;
    }
}

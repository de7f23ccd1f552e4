/*
 * An unchecked exception, so callers need not declare it; it carries only a message.
 */
package com.zenberix.livecore.wrapper.exception;

public class InvalidMediaStatusException extends RuntimeException {

    public InvalidMediaStatusException(String message) {
        super(message);
    }
}

package com.ixtenix.funnetworks.exceptions;

/**
 * An engine (C#) exception rethrown on the Java side, carrying the engine's message and stack trace.
 */
public class EngineException extends RuntimeException {
    private EngineException(String message) {
        super(message);
    }

    public static EngineException getEngineException(String message, String stackTrace) {
        return new EngineException(message + "\n" + stackTrace);
    }
}

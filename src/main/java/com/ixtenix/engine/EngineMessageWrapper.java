package com.ixtenix.engine;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An engine message queued while the engine is paused. Each wrapper gets the next order, so the
 * queue keeps every message in the order it was made.
 */
public class EngineMessageWrapper {
    private static final AtomicInteger nextOrder = new AtomicInteger();

    final int order;
    private final String objectName;
    private final String methodName;
    private final String message;

    public EngineMessageWrapper(String objectName, String methodName, String message) {
        this.order = nextOrder.getAndIncrement();
        this.objectName = objectName;
        this.methodName = methodName;
        this.message = message;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getMessage() {
        return message;
    }
}

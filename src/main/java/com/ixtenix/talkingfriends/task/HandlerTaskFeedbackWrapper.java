/*
 * Lets a task on a worker thread report its outcome while the wrapped feedback runs on the thread
 * of the given Handler's Looper. Each callback posts a Runnable, so delivery is asynchronous and
 * follows the order of posting.
 */
package com.ixtenix.talkingfriends.task;

import android.os.Handler;

/** Hands each outcome on to the wrapped feedback on the handler's thread. */
public class HandlerTaskFeedbackWrapper<T> implements TaskFeedback<T> {

    private final TaskFeedback<T> feedback;
    private final Handler handler;

    public HandlerTaskFeedbackWrapper(TaskFeedback<T> feedback, Handler handler) {
        this.feedback = feedback;
        this.handler = handler;
    }

    @Override
    public void onFinish(final T result) {
        // Returns at once; feedback.onFinish runs later, and not at all if the handler's looper
        // has already quit.
        handler.post(new Runnable() {
            @Override
            public void run() {
                feedback.onFinish(result);
            }
        });
    }

    @Override
    public void onCancel() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                feedback.onCancel();
            }
        });
    }

    @Override
    public void onError(final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                feedback.onError(e);
            }
        });
    }
}

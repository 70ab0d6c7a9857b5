package com.ixtenix.talkingfriends.task;

/** Outcome of a task run on another thread: finished with a result, cancelled, or failed. */
public interface TaskFeedback<T> {

    void onFinish(T result);

    void onCancel();

    void onError(Exception e);
}

package com.ixtenix.engine.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * Runs the start-up steps under the splash, one per main-loop turn. A finished step leaves the
 * list, so a later call with the same list resumes at the first unfinished step.
 */
public class UnderSplashInitializer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    public abstract class InitializationStep {
        protected final Activity activity;

        public InitializationStep(Activity activity) {
            this.activity = activity;
        }

        public abstract void doInitializationStep();
    }

    public void startOrResumeInitialization(final LinkedList<InitializationStep> steps) {
        if (running || steps.isEmpty()) {
            return;
        }
        running = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                InitializationStep step = steps.peek();
                // A finishing activity stops the run; the remaining steps wait for the next call.
                if (step == null || step.activity.isFinishing()) {
                    running = false;
                    return;
                }
                steps.poll();
                try {
                    step.doInitializationStep();
                } finally {
                    if (steps.isEmpty()) {
                        running = false;
                    } else {
                        handler.post(this);
                    }
                }
            }
        });
    }
}

// Stand-in for the game engine's host activity (the engine itself is not rebuilt): it records and
// prints each message the Java side sends to the engine, keeps the engine's paused/resumed state,
// and answers key events and which engine it is.
package com.ixtenix.bridge;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public class EngineActivity extends Activity {

    /** One message as the engine received it: object, method and payload. */
    public static final class EngineMessage {
        public final String objectName;
        public final String methodName;
        public final String message;

        EngineMessage(String objectName, String methodName, String message) {
            this.objectName = objectName;
            this.methodName = methodName;
            this.message = message;
        }

        @Override
        public String toString() {
            return objectName + "." + methodName + "(" + message + ")";
        }
    }

    /** Every message the engine received, in order. */
    public static final List<EngineMessage> received = new ArrayList<>();

    /** Whether this host runs the Unity engine (the game walls open in the activity then). */
    public static boolean unityEngine = false;

    private boolean enginePaused = true;
    private int pauseCount;
    private int resumeCount;

    public static void sendEngineMessage(String objectName, String methodName, String message) {
        EngineMessage engineMessage = new EngineMessage(objectName, methodName, message);
        synchronized (received) {
            received.add(engineMessage);
        }
        System.out.println("[engine] " + engineMessage);
    }

    public void pauseEngine() {
        enginePaused = true;
        pauseCount++;
    }

    public void resumeEngine() {
        enginePaused = false;
        resumeCount++;
    }

    public boolean isEnginePaused() {
        return enginePaused;
    }

    public int getPauseCount() {
        return pauseCount;
    }

    public int getResumeCount() {
        return resumeCount;
    }

    /** The engine takes every key event but back, which the activity handles. */
    public boolean injectEvent(KeyEvent event) {
        return event.getKeyCode() != KeyEvent.KEYCODE_BACK;
    }

    public boolean isUnityEngine() {
        return unityEngine;
    }
}

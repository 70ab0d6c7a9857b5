package com.ixtenix.engine.audio.recording;

import android.app.Activity;

/**
 * The audio manager handed to the engine through EngineHelper.getAudioManager().
 */
public class EngineAudioManager {
    final Activity activity;

    public EngineAudioManager(Activity activity) {
        this.activity = activity;
    }
}

package com.ixtenix.engine.audio.recording;

import android.app.Activity;

/**
 * The audio manager handed to the engine through EngineHelper.getAudioManager(); nothing calls
 * into it in this build, so it keeps nothing.
 */
public class EngineAudioManager {

    public EngineAudioManager(Activity activity) {
    }
}

/*
 * Maps each permission between the name the engine uses and the Android manifest name. It also
 * counts how often each one was requested, in the private "permissions" preferences keyed by the
 * constant's name(). Both lookups scan values() in order and return null when nothing matches.
 * markPermissionRequested reads the count through getTimesRequested and writes back that value
 * plus one.
 */
package com.ixtenix.engine;

import android.Manifest;
import android.content.Context;

/**
 * The runtime permissions the engine asks for, by engine name and Android name, with a
 * persisted count of how often each was requested.
 */
public enum O7Permission {
    Microphone("Microphone", Manifest.permission.RECORD_AUDIO),
    Camera("Camera", Manifest.permission.CAMERA);

    private static final String PREFS = "permissions";

    private final String enginePermission;
    private final String nativePermission;

    O7Permission(String enginePermission, String nativePermission) {
        this.enginePermission = enginePermission;
        this.nativePermission = nativePermission;
    }

    public String getEnginePermission() {
        return enginePermission;
    }

    public String getNativePermission() {
        return nativePermission;
    }

    /**
     * The match is exact and case-sensitive, and a null argument returns null because equals on
     * the non-null field answers false.
     */
    public static O7Permission getO7ForEnginePermission(String enginePermission) {
        for (O7Permission permission : values()) {
            if (permission.enginePermission.equals(enginePermission)) {
                return permission;
            }
        }
        return null;
    }

    public static O7Permission getO7ForNativePermission(String nativePermission) {
        for (O7Permission permission : values()) {
            if (permission.nativePermission.equals(nativePermission)) {
                return permission;
            }
        }
        return null;
    }

    /**
     * For example, "Camera" gives Manifest.permission.CAMERA, while "camera" or an unknown name
     * gives null.
     */
    public static String getNativeForEnginePermission(String enginePermission) {
        O7Permission permission = getO7ForEnginePermission(enginePermission);
        return permission == null ? null : permission.nativePermission;
    }

    /**
     * Gives 0 for a permission never marked as requested.
     */
    public int getTimesRequested(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(name(), 0);
    }

    public void markPermissionRequested(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(name(), getTimesRequested(context) + 1).commit();
    }
}

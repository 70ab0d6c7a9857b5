package com.ixtenix.engine;

/**
 * The game center the concrete activity supplies.
 */
public abstract class EngineGameCenter {
    /** Called once the start-up steps under the splash are done. */
    public abstract void lateInit();

    /** Called on every grid download. */
    public abstract void logPlayerStats();
}

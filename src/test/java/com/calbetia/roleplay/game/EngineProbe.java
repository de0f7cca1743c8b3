/*
 * Gives tests native hooks into the engine library: read and clear the log of engine calls the app
 * made, and set the vehicle and seatbelt answers the engine returns.
 */
package com.calbetia.roleplay.game;

/**
 * Test probe into the engine stand-in (stubs/engine/samp_stub.c): the native calls the app made since
 * the last take, one "Class.method(args)" a line. The library is loaded by GTASA's static block.
 */
public final class EngineProbe {

    private EngineProbe() {
    }

    public static native String takeCalls();

    /** What the engine answers to isPlayerInVehicle / isSeatbeltOn from now on (false at start). */
    public static native void setInVehicle(boolean on);

    /**
     * Sets the seatbelt answer in the same way setInVehicle sets the vehicle one.
     */
    public static native void setSeatbelt(boolean on);
}

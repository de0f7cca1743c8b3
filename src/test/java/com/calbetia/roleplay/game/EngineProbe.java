package com.calbetia.roleplay.game;

/**
 * Test probe into the engine stand-in (stubs/engine/samp_stub.c): the native calls the app made since
 * the last take, one "Class.method(args)" a line. The library is loaded by GTASA's static block.
 */
public final class EngineProbe {

    private EngineProbe() {
    }

    public static native String takeCalls();
}

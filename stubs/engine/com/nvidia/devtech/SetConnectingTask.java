package com.nvidia.devtech;

import android.util.Log;

import com.calbetia.roleplay.game.SAMP;

/**
 * Stand-in for the game engine's SetConnectingTask, which LoadingScreen runs on its "AudioLoadMute"
 * thread to tell the engine whether a connection is in progress. There is no engine: it only logs.
 */
public final class SetConnectingTask implements Runnable {
    public final int kind;
    public final SAMP activity;
    public final boolean connecting;

    public SetConnectingTask(SAMP activity, boolean connecting, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.connecting = connecting;
    }

    @Override
    public final void run() {
        Log.i("SetConnectingTask", "setConnecting(" + connecting + ") kind=" + kind);
    }
}

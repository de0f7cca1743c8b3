package com.nvidia.devtech;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the game engine's NvEventQueueActivity, the Activity the native engine runs in.
 * Only what the app's classes use: it is an Activity, and getInstance() returns the running one.
 */
public class NvEventQueueActivity extends Activity {

    private static NvEventQueueActivity instance;

    public static NvEventQueueActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
    }
}

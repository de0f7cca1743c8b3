package com.calbetia.roleplay.game.ui;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.calbetia.roleplay.game.SAMP;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HudEngineTest {

    @BeforeClass
    public static void backend() throws Exception {
        backend.StubBackend.ensureStarted();
    }

    @Test
    public void smoke() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SAMP.class);
        intent.putExtra("server_host", "sampleserver.example");
        intent.putExtra("server_port", 7777);
        intent.putExtra("server_password", "");
        intent.putExtra("server_from_backend", true);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        SAMP samp = Robolectric.buildActivity(SAMP.class, intent).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Hud hud = Hud.instance;
        assertNotNull(hud);
        System.out.println("HUDSIZE " + hud.hudRoot.getWidth() + "x" + hud.hudRoot.getHeight() + " radial " + hud.radialInventory.getWidth());
        hud.inventoryButton.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        System.out.println("RADIAL " + hud.radialInventory.getWidth() + "x" + hud.radialInventory.getHeight() + " " + hud.radialInventory.mainItems.size());
    }
}

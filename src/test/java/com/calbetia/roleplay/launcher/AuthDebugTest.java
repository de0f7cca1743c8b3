package com.calbetia.roleplay.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.StubStore;
import com.calbetia.roleplay.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class AuthDebugTest {
    @BeforeClass
    public static void backend() throws Exception { backend.StubBackend.ensureStarted(); }

    @Test
    public void debug() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, new Intent(app, AuthActivity.class).putExtra("rules_ready", true)).setup().get();
        View b = auth.findViewById(R.id.btnOpenLogin);
        System.out.println("DBG buttons " + Wait.until(() -> b.getVisibility() == View.VISIBLE, 10000));
        b.performClick();
        Dialog login = auth.loginDialog;
        ((EditText) login.findViewById(R.id.edtLoginUsername)).setText("Ali_Karwan");
        ((EditText) login.findViewById(R.id.edtLoginPassword)).setText("secret123");
        com.android.volley.VolleyLog.DEBUG = true;
        try {
            System.out.println("DBG params " + new app.launcher.callbacks.LoginRequest(auth, null, null, "a", "b", true, false).getParams());
        } catch (Throwable e) { System.out.println("DBG params threw " + e); e.printStackTrace(System.out); }
        long t0 = System.currentTimeMillis();
        login.findViewById(R.id.btnLoginSubmit).performClick();
        System.out.println("DBG overlay after click " + login.findViewById(R.id.loginLoadingOverlay).getVisibility());
        for (int i = 0; i < 5; i++) {
            Wait.until(() -> false, 1000);
            System.out.println("DBG t=" + (System.currentTimeMillis() - t0) + " sessions=" + StubStore.sessions().size()
                + " overlay=" + login.findViewById(R.id.loginLoadingOverlay).getVisibility()
                + " err=" + login.findViewById(R.id.layoutLoginError).getVisibility()
                + " errText=" + ((TextView) login.findViewById(R.id.txtLoginErrorMessage)).getText()
                + " finishing=" + auth.isFinishing());
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) { System.out.println("DBG next " + next); break; }
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            StackTraceElement[] st = t.getStackTrace();
            if (t.getName().contains("NOTHING")) {
                System.out.println("DBG thread " + t.getName() + " " + t.getState());
                for (int k = 0; k < Math.min(12, st.length); k++) System.out.println("DBG    " + st[k]);
            }
        }
    }
}

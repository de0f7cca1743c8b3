/*
 * Handles system back on a launcher screen by sending a MainActivity host back to its home
 * fragment. The callback is enabled from construction, so it consumes every back press for as long
 * as it is registered.
 */
package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import com.calbetia.roleplay.launcher.MainActivity;

/**
 * System back on a launcher screen shown in MainActivity: kind 1 the inventory, kind 2 the
 * settings. Both return to the home fragment.
 */
public final class h0_2 extends OnBackPressedCallback {
    public final int kind;
    public final Fragment fragment;

    public h0_2(int kind, Fragment fragment) {
        // Passing true enables the callback immediately; while enabled it takes the press away
        // from any default back handling.
        super(true);
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (kind) {
            case 1:
            case 2: {
                FragmentActivity activity = fragment.getActivity();
                // Under any other host the press is still consumed but nothing happens, so the
                // screen stays put.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).showHomeFragment();
                }
                return;
            }
        }
    }
}

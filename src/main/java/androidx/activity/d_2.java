package androidx.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.SavedStateHandle;
import androidx.savedstate.SavedStateRegistry;

public final class d_2 implements SavedStateRegistry.SavedStateProvider {
    public final int a;
    public final Object b;

    public d_2(int kind, Object owner) {
        this.a = kind;
        this.b = owner;
    }

    @Override
    public final Bundle saveState() {
        // Kind 0 needs a FragmentActivity owner and any other kind a SavedStateHandle owner. A
        // mismatched owner makes this throw ClassCastException.
        switch (this.a) {
            case 0:
                Bundle outState = new Bundle();
                ((FragmentActivity) this.b).getActivityResultRegistry().onSaveInstanceState(outState);
                return outState;
            default:
                return ((SavedStateHandle) this.b).savedStateProvider().saveState();
        }
    }
}

package androidx.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.fragment.app.FragmentActivity;

public final class e_2 implements OnContextAvailableListener {

    public final FragmentActivity a;

    public e_2(FragmentActivity activity) {
        this.a = activity;
    }

    @Override
    public final void onContextAvailable(Context component) {
        // The passed component is ignored; the held activity is used instead.
        Bundle restored = a.getSavedStateRegistry().consumeRestoredStateForKey("android:support:activity-result");
        if (restored != null) {
            a.getActivityResultRegistry().onRestoreInstanceState(restored);
        }
    }
}

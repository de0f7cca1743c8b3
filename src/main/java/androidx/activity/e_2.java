package androidx.activity;

import androidx.fragment.app.a0_2;

import app.context.ContextReadyListener;

public final class e_2 implements ContextReadyListener {

    public final a0_2 a;

    public e_2(a0_2 activity) {
        this.a = activity;
    }

    @Override
    public final void a(m_2 component) {
        // The passed component is ignored; the held activity is used instead.
        m_2.a(a);
    }
}

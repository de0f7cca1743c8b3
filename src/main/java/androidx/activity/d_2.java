/*
 * Bundle provider whose kind picks which static builder makes the Bundle: kind 0 passes the owner
 * to m_2.b and any other kind passes it to j0_2.a, so the owner must have the type that branch
 * casts to.
 */
package androidx.activity;

import android.os.Bundle;

import androidx.fragment.app.a0_2;
import androidx.lifecycle.j0_2;

import app.state.BundleProvider;

public final class d_2 implements BundleProvider {
    public final int a;
    public final Object b;

    public d_2(int kind, Object owner) {
        this.a = kind;
        this.b = owner;
    }

    @Override
    public final Bundle a() {
        switch (this.a) {
            case 0:
                return m_2.b((a0_2) this.b);
            default:
                return j0_2.a((j0_2) this.b);
        }
    }
}

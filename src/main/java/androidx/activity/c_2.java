/*
 * Value producer whose kind picks the result: kind 0 reports the owner as fully drawn and yields
 * null, and any other kind yields a new random UUID as a string.
 */
package androidx.activity;

import androidx.fragment.app.a0_2;

import java.util.UUID;

import app.checks.ParamChecks;
import app.functions.ValueProducer;
import app.ui.UiHelper;

public final class c_2 implements ValueProducer {

    public final int k;
    public final Object l;

    public c_2(int kind, Object owner) {
        this.k = kind;
        this.l = owner;
    }

    @Override
    public final Object a() {
        switch (k) {
            case 0:
                ((a0_2) l).reportFullyDrawn();
                return null;
            default:
                ((UiHelper) l).getClass();
                final UUID randomUUID = UUID.randomUUID();
                ParamChecks.checkNotNull(randomUUID, "randomUUID(...)");
                final String uuid = randomUUID.toString();
                ParamChecks.checkNotNull(uuid, "toString(...)");
                return uuid;
        }
    }
}

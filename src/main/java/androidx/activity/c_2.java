package androidx.activity;

import androidx.fragment.app.FragmentActivity;

import java.util.Objects;
import java.util.UUID;

import kotlin.jvm.functions.Function0;

public final class c_2 implements Function0 {

    public final int k;
    public final Object l;

    public c_2(int kind, Object owner) {
        this.k = kind;
        this.l = owner;
    }

    @Override
    public final Object invoke() {
        // Kind 0 reports the activity fully drawn and yields null. Any other kind yields a new
        // random UUID string, never null.
        switch (k) {
            case 0:
                ((FragmentActivity) l).reportFullyDrawn();
                return null;
            default:
                l.getClass();
                final UUID randomUUID = UUID.randomUUID();
                Objects.requireNonNull(randomUUID, "randomUUID(...)");
                final String uuid = randomUUID.toString();
                Objects.requireNonNull(uuid, "toString(...)");
                return uuid;
        }
    }
}

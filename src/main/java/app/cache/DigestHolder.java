package app.cache;

import java.security.MessageDigest;

import app.pool.Recyclable;
import app.pool.StateTracker;

public final class DigestHolder implements Recyclable {

    public final StateTracker state;

    public final MessageDigest digest;

    public DigestHolder(MessageDigest digest) {
        // Each holder gets its own tracker, which getStateTracker returns unchanged.
        this.state = new StateTracker();
        this.digest = digest;
    }

    @Override
    public final StateTracker getStateTracker() {
        return state;
    }
}

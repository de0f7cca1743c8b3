package app.cache;

import java.security.MessageDigest;

import com.bumptech.glide.util.pool.FactoryPools;
import com.bumptech.glide.util.pool.StateVerifier;

public final class DigestHolder implements FactoryPools.Poolable {

    public final StateVerifier state;

    public final MessageDigest digest;

    public DigestHolder(MessageDigest digest) {
        // Each holder gets its own tracker, which getVerifier returns unchanged.
        this.state = StateVerifier.newInstance();
        this.digest = digest;
    }

    @Override
    public final StateVerifier getVerifier() {
        return state;
    }
}

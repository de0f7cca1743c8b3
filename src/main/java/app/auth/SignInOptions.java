/*
 * Immutable value holding an email flag and an account name, both copied from an OptionsBuilder,
 * plus a shared default built once in a static initializer with the flag off. Equality and hashing
 * both use the flag and the name, so two instances with the same flag and name compare equal and
 * hash alike.
 */
package app.auth;

import app.dispatch.OptionsBuilder;

import com.google.android.gms.common.api.d_2;
import com.google.android.gms.common.internal.f0_2;

import java.util.Arrays;

public final class SignInOptions implements d_2 {

    public final boolean emailEnabled;
    public final String accountName;

    public SignInOptions(OptionsBuilder options) {
        // Unboxing the cast throws NullPointerException if flag is null and ClassCastException if
        // it holds anything other than a Boolean.
        this.emailEnabled = (Boolean) options.flag;
        this.accountName = (String) options.label;
    }

    public static final SignInOptions defaultOptions;

    static {
        OptionsBuilder builder = new OptionsBuilder(28, false);
        // Must be set before construction, because the constructor unboxes flag.
        builder.flag = Boolean.FALSE;
        defaultOptions = new SignInOptions(builder);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof SignInOptions)) return false;
        SignInOptions signInOptions = (SignInOptions) obj;
        return f0_2.j(null, null) && this.emailEnabled == signInOptions.emailEnabled && f0_2.j(this.accountName, signInOptions.accountName);
    }

    @Override
    public final int hashCode() {
        Object[] objArr = {null, Boolean.valueOf(this.emailEnabled), this.accountName};
        return Arrays.hashCode(objArr);
    }
}

package app.auth;

import com.google.android.gms.auth.api.signin.internal.zbd;
import com.google.android.gms.common.api.f_2;
import com.google.android.gms.common.api.g_2;
import com.google.android.gms.internal.measurement.ta;

public abstract class GoogleSignInApis {
    public static final g_2 signInApi;

    static {
        f_2 apiOptions = new f_2();
        ta clientBuilder = new ta(4);
        // Built once when the class loads and registered under the name Auth.GOOGLE_SIGN_IN_API.
        signInApi = new g_2("Auth.GOOGLE_SIGN_IN_API", clientBuilder, apiOptions);
        zbd zbd1 = new zbd();
    }
}

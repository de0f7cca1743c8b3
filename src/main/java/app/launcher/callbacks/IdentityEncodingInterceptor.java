package app.launcher.callbacks;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests identity (uncompressed) response encoding unless the request
 * already sets an Accept-Encoding header.
 */
public final class IdentityEncodingInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        // A header the caller already set is kept, whatever its value. Only a missing header is
        // filled with "identity".
        if (original.headers().get("Accept-Encoding") == null) {
            builder.header("Accept-Encoding", "identity");
        }
        return chain.proceed(builder.build());
    }
}

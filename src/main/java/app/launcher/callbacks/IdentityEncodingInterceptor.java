package app.launcher.callbacks;

import httpchain.InterceptorChain;
import httpclient.HttpHeaders;
import httpclient.HttpRequest;
import httpclient.HttpRequestBuilder;
import httpclient.HttpResponse;
import httpclient.RequestInterceptor;

/**
 * Requests identity (uncompressed) response encoding unless the request
 * already sets an Accept-Encoding header.
 */
public final class IdentityEncodingInterceptor implements RequestInterceptor {
    @Override
    public final HttpResponse intercept(InterceptorChain chain) {
        HttpRequest original = chain.request;
        HttpRequestBuilder builder = original.newBuilder();
        // A header the caller already set is kept, whatever its value. Only a missing header is
        // filled with "identity".
        if (((HttpHeaders) original.headers).get("Accept-Encoding") == null) {
            builder.header("Accept-Encoding", "identity");
        }
        return chain.proceed(builder.build());
    }
}

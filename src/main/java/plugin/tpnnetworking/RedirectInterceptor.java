package plugin.tpnnetworking;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Follows a redirect that OkHttp leaves (a 307 or 308 to a POST), keeping the request's method, headers and body
 * (but not its Authorization and Cookie headers when the redirect leaves the host or https).
 */
class RedirectInterceptor implements Interceptor {

    /**
     * Caps the hops so a redirect loop ends; the last redirect response is then returned as is.
     */
    private static final int MAX_REDIRECTS = 20;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        for (int i = 0; i < MAX_REDIRECTS && response.isRedirect(); i ++) {
            String location = response.header("Location");
            // A relative Location resolves against the URL that gave this response; a missing or
            // unparsable one stops here.
            HttpUrl url = location == null ? null : response.request().url().resolve(location);
            if (url == null) {
                break;
            }
            // Closed before the next hop so its connection is released.
            response.close();
            Request.Builder builder = request.newBuilder().url(url);
            // Compared with the previous hop; once stripped, these headers stay off for all later
            // hops.
            if (!url.host().equals(request.url().host()) || (request.isHttps() && !url.isHttps())) {
                builder.removeHeader("Authorization").removeHeader("Cookie");
            }
            request = builder.build();
            response = chain.proceed(request);
        }

        return response;
    }
}

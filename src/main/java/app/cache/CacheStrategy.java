/*
 * Decides whether a response may be stored in a cache, using its status code and the cache-control
 * directives of both the response and the request. Status codes fall into three groups: some are
 * accepted outright, two temporary redirects also need explicit freshness information, and all
 * other codes are rejected. The class itself only pairs one request with one response in two final
 * fields.
 */
package app.cache;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Request;
import okhttp3.Response;

public final class CacheStrategy {
    public final Request request;
    public final Response response;

    /**
     * Examples: a 302 with max-age=60 passes the freshness test and reaches the final noStore
     * check. A 302 with no Expires, no max-age and neither public nor private returns false. A 500
     * reaches the default case and returns false without consulting noStore.
     */
    public static final boolean isCacheable(Response response, Request request) {
        Intrinsics.checkNotNullParameter(response, "response");
        Intrinsics.checkNotNullParameter(request, "request");
        int code = response.code();
        // Every accepting path ends in the same check. If the noStore flag on either response.cacheControl() or
        // request.cacheControl() is set, the response is rejected.
        if (code != 200 && code != 410 && code != 414 && code != 501 && code != 203 && code != 204) {
            // 302 leaves the switch through break and 307 skips the switch, so both land on the
            // freshness test below.
            if (code != 307) {
                if (code == 308 || code == 404 || code == 405) {
                    return !(response.cacheControl().noStore() || request.cacheControl().noStore());
                }
                switch (code) {
                    case 300:
                    case 301:
                        return !(response.cacheControl().noStore() || request.cacheControl().noStore());
                    case 302:
                        break;
                    default:
                        return false;
                }
            }
            // temporary redirects are only cacheable with explicit freshness information
            if (response.header("Expires") == null && response.cacheControl().maxAgeSeconds() == -1 && !response.cacheControl().isPublic() && !response.cacheControl().isPrivate()) {
                return false;
            }
        }
        return !(response.cacheControl().noStore() || request.cacheControl().noStore());
    }

    public CacheStrategy(Request request, Response response) {
        this.request = request;
        this.response = response;
    }
}

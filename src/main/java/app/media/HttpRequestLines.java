package app.media;

import java.net.Proxy;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * HTTP 요청라인 조작기능들을 위한 클라스
 */
public final class HttpRequestLines {

    private HttpRequestLines() {
    }

    /**
     * The absolute URI is used only for plain HTTP through an HTTP proxy; HTTPS and direct
     * requests use the path form.
     */
    private static boolean shouldUseAbsoluteUri(Request request, Proxy.Type proxyType) {
        // 직결선 HTTPS 요청들은 HTTPS CONNECT 요청들에서 절대 uri를 필요로 하는게 아니다.
        return !request.isHttps() && proxyType == Proxy.Type.HTTP;
    }

    /**
     * Request Line - main line of the http request(요청에서 중요한 line)
     * <p>
     * 대표적인 요청라인의 구성방식은 다음과 같다.
     * <request-method><request-target> <http-version>
     */
    public static String buildRequestLine(Request request, Proxy.Type proxyType) {
        StringBuilder builder = new StringBuilder();
        builder.append(request.method()).append(' ');

        if (shouldUseAbsoluteUri(request, proxyType)) {
            builder.append(request.url());
        } else {
            builder.append(getRequestTarget(request.url()));
        }

        // Always written as HTTP/1.1, whatever the connection negotiates.
        builder.append(" HTTP/1.1");
        return builder.toString();
    }

    public static String getRequestTarget(HttpUrl httpUrl) {
        String requestTarget = httpUrl.encodedPath();
        String query = httpUrl.encodedQuery();

        // A null query leaves out the "?"; an empty query still adds "?".
        return query != null ? (requestTarget + '?' + query) : requestTarget;
    }
}

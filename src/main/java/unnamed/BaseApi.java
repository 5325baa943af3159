package unnamed;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.galvalin.guidefinder.android.GFApplication;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseApi {

    private static final Pattern HOST = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*");

    private static RequestQueue requestQueue;

    protected GFApplication session;

    public BaseApi(Context context) {
        session = (GFApplication) context.getApplicationContext();
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return BaseApi.rewriteUrl(originalUrl);
                }
            }));
        }
    }

    // Points every host at the server named by the system property guidefinder.server, if it is set.
    public static String rewriteUrl(String url) {
        String server = System.getProperty("guidefinder.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        return HOST.matcher(url).replaceFirst(Matcher.quoteReplacement(server.replaceAll("/+$", "")));
    }

    public void addRequest(Request<?> request, boolean forceRefresh) {
        if (forceRefresh) {
            requestQueue.getCache().remove(request.getCacheKey());
        }
        requestQueue.add(request);
    }

    public String getCachedResponse(String url) {
        Cache.Entry entry = requestQueue.getCache().get(url);
        if (entry == null) {
            return null;
        }
        try {
            return new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders));
        } catch (UnsupportedEncodingException e) {
            return new String(entry.data);
        }
    }

    public void invalidateCache(String url) {
        requestQueue.getCache().invalidate(url, true);
    }

    public void cancelRequest(final String id) {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getUrl().startsWith(id);
            }
        });
    }

    public String appendQueryParams(String baseUrl, Map<String, String> params) {
        StringBuilder url = new StringBuilder(baseUrl);
        String separator = baseUrl.contains("?") ? "&" : "?";
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append(separator).append(Uri.encode(param.getKey())).append("=").append(Uri.encode(param.getValue()));
            separator = "&";
        }
        return url.toString();
    }
}

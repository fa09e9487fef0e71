/*
 * Backs OkHttp's CookieJar with the WebView's CookieManager, so HTTP calls and the WebView share
 * one cookie store. Response cookies are stored under the request URL, and outgoing requests read
 * that URL's cookie string back and parse each entry.
 */
package kr.nortavo.thebodyshop.common;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class WebviewCookieHandler implements CookieJar {

    private CookieManager webviewCookieManager;

    public WebviewCookieHandler() {
        webviewCookieManager = CookieManager.getInstance();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        String urlString = url.toString();

        for (Cookie cookie : cookies) {
            // Cookie.toString gives a Set-Cookie style string, which CookieManager stores under
            // this URL.
            webviewCookieManager.setCookie(urlString, cookie.toString());
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String urlString = url.toString();
        String cookiesString = webviewCookieManager.getCookie(urlString);

        if (cookiesString != null && !cookiesString.isEmpty()) {
            // getCookie returns a string such as "a=1; b=2". Splitting it on ';' gives "a=1" and "
            // b=2", and Cookie.parse trims the space, producing two cookies.
            String[] cookieHeaders = cookiesString.split(";");
            List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);

            for (String header : cookieHeaders) {
                // An entry OkHttp cannot parse, such as one without a name, is passed over.
                Cookie cookie = Cookie.parse(url, header);
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }

            return cookies;
        }

        // No stored cookies gives an empty list.
        return Collections.emptyList();
    }
}

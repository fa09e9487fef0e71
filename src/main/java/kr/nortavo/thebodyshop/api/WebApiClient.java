/*
 * Builds and holds a single Retrofit service. Its OkHttp client shares cookies through the WebView
 * cookie handler and adds a changeable set of headers to each outgoing request. The instance is
 * created on the first getInstance call, and the base URL from DalKommHostManager is fixed at that
 * moment. Later changes made through addHeader, removeHeader or clearHeaders apply from the next
 * request on, because the interceptor reads the map each time.
 */
package kr.nortavo.thebodyshop.api;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kr.nortavo.thebodyshop.TbsApplication;
import kr.nortavo.thebodyshop.common.WebviewCookieHandler;
import kr.nortavo.thebodyshop.manager.DalKommHostManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebApiClient {
    private static WebApiClient instance;

    private WebApiService service;
    private Map<String, String> headers;

    private WebApiClient() {
        // A ConcurrentHashMap lets the interceptor iterate on an OkHttp thread while callers
        // change the headers; it rejects null keys and values with a NullPointerException.
        headers = new ConcurrentHashMap<>();

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();

        //cookie handler
        okHttpClientBuilder.cookieJar(new WebviewCookieHandler());

        // add interceptor to add headers
        okHttpClientBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();

                for(Map.Entry<String, String> header : headers.entrySet()) {
                    // addHeader appends rather than replaces, so a header already set on the
                    // original request is sent twice.
                    requestBuilder.addHeader(header.getKey(), header.getValue());
                }

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        // The base URL is read only here; later host changes do not reach this client.
        Retrofit retrofit = new Retrofit.Builder()
                                        .baseUrl(DalKommHostManager.getBaseUrl(TbsApplication.getAppContext()))
                                        .client(okHttpClientBuilder.build())
                                        .addConverterFactory(GsonConverterFactory.create())
                                        .build();
        service = retrofit.create(WebApiService.class);
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static WebApiClient getInstance(){
        if(instance == null) {
            instance = new WebApiClient();
        }

        return instance;
    }

    /**
     * Gets service.
     *
     * @return the service
     */
    public WebApiService getService(){
        return service;
    }

    /**
     * Add header.
     *
     * @param key   the key
     * @param value the value
     */
    public void addHeader(String key, String value){
        headers.put(key, value);
    }

    /**
     * Add headers.
     *
     * @param headers the headers
     */
    public void addHeaders(Map<String, String> headers){
        this.headers.putAll(headers);
    }

    /**
     * Remove header.
     *
     * @param key the key
     */
    public void removeHeader(String key){
        headers.remove(key);
    }

    /**
     * Clear headers.
     */
    public void clearHeaders(){
        headers.clear();
    }

    /**
     * Gets headers.
     *
     * @return the headers
     */
    public Map<String, String> getHeaders(){
        // Returns the live map, not a copy; changes made through it alter later requests.
        return headers;
    }
}

/*
 * Sets up image loading: applyOptions puts Glide's disk cache in a directory named "Splash" under
 * the app's internal cache, and registerComponents sends every GlideUrl fetch through an OkHttp
 * client with short timeouts.
 */
package kr.nortavo.thebodyshop.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class GlideModuleImpl implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 20 * 1024 * 1024 = 20,971,520 bytes, the size limit for the cache directory.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "Splash", 20 * 1024 * 1024));

    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Connecting gives up after 1 s and each read after 2 s. With retryOnConnectionFailure
        // off, a failed connection is reported to Glide instead of being retried.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1000, TimeUnit.MILLISECONDS)
                .readTimeout(2000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .build();
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }

}

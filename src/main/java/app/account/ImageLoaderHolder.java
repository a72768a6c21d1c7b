/*
 * Holds the app-wide image loader, creating and configuring it on first request, and builds the
 * header map that carries the account's auth token.
 */
package app.account;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ImageLoaderHolder {

    public static ImageLoader imageLoader;

    /**
     * Builds a new map on each call, so it holds the token AccountManager has at that moment.
     */
    public static Map<String, String> defaultHeaders(){
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-token", AccountManager.instance.authToken);
        return headerMap;
    }

    public static ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Lazily create the shared loader instance
            imageLoader = ImageLoader.getInstance();
            // Configure: 5 worker threads, 20% of max memory for the memory cache, 3000 files for the disk cache
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(PelvilorApplication.appContext);
            // Image fetches go through DigestAuthConnectionOpener instead of the library's default
            // downloader.
            builder.imageDownloader(new DigestAuthConnectionOpener(PelvilorApplication.appContext));
            // The explicit executor and threadPoolSize both use five, so the two settings agree.
            builder.taskExecutor(Executors.newFixedThreadPool(5));
            builder.threadPoolSize(5);
            builder.memoryCacheSizePercentage(20);
            builder.diskCacheFileCount(3000);
            imageLoader.init(builder.build());
        }
        return imageLoader;
    }
}

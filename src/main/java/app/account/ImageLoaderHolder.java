package app.account;

import android.app.ActivityManager;
import android.content.Context;

import c6.ImageFailReason;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoaderHolder {

    public static ub.d_2 imageLoader;

    public static Map<String, String> defaultHeaders(){
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-token", AccountManager.instance.authToken);
        return headerMap;
    }

    public static ub.d_2 getImageLoader() {
        if (imageLoader == null) {
            // Lazily create the shared loader instance
            if (ub.d_2.d == null) {
                synchronized (ub.d_2.class) {
                    if (ub.d_2.d == null) {
                        ub.d_2.d = new ub.d_2();
                    }
                }
            }
            imageLoader = ub.d_2.d;
            // Configure: 5 worker threads, 20% of max memory for the memory cache, 3000 for the disk cache
            ub.e_2.b_2 builder = new ub.e_2.b_2(PelvilorApplication.appContext);
            builder.l = new DigestAuthConnectionOpener(PelvilorApplication.appContext);
            ExecutorService executor = Executors.newFixedThreadPool(5);
            if (builder.f != 3) {
                a0.m_2.x(5, null,
                        "threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
            }
            builder.b = executor;
            if (executor != null || builder.c != null) {
                a0.m_2.x(5, null,
                        "threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
            }
            builder.f = 5;
            if (builder.i != null) {
                a0.m_2.x(5, null, "memoryCache() and memoryCacheSize() calls overlap each other");
            }
            builder.g = (int) (20 / 100.0F * Runtime.getRuntime().maxMemory());
            if (builder.j != null) {
                a0.m_2.x(5, null, "diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
            }
            builder.h = 3000;
            Executor taskExecutor = builder.b;
            int largeHeap = 1;
            if (taskExecutor == null) {
                builder.b = ub.a_2.a(builder.f, 3, 1);
            } else {
                builder.d = true;
            }
            if (builder.c == null) {
                builder.c = ub.a_2.a(builder.f, 3, 1);
            } else {
                builder.e = true;
            }
            if (builder.j == null) {
                if (builder.k == null) {
                    builder.k = new b3.h_2(8);
                }
                Context context = builder.a;
                b3.h_2 fileNameGenerator = builder.k;
                int diskCacheSize = builder.h;
                File cacheDir = ImageFailReason.x(context, false);
                File individualDir = new File(cacheDir, "uil-images");
                if (!individualDir.exists() && !individualDir.mkdir()) {
                    individualDir = cacheDir;
                }
                pb.a_2 diskCache;
                createDiskCache: {
                    if (diskCacheSize > 0) {
                        File preferredCacheDir = ImageFailReason.x(context, true);
                        File preferredDir = new File(preferredCacheDir, "uil-images");
                        File diskCacheDir = !preferredDir.exists() && !preferredDir.mkdir() ? preferredCacheDir : preferredDir;
                        File reserveDir = individualDir;
                        try {
                            diskCache = new rb.b_2(diskCacheDir, reserveDir, fileNameGenerator, 0L, diskCacheSize);
                            break createDiskCache;
                        } catch (IOException e) {
                            a0.m_2.r(e);
                        }
                    }
                    File baseDir = ImageFailReason.x(context, true);
                    diskCache = new qb.b_2(baseDir, individualDir, fileNameGenerator);
                }
                builder.j = diskCache;
            }
            if (builder.i == null) {
                Context context = builder.a;
                int memoryCacheSize = builder.g;
                if (memoryCacheSize == 0) {
                    ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
                    int memoryClass = activityManager.getMemoryClass();
                    // 0x100000 is the large heap application flag
                    memoryCacheSize = (((context.getApplicationInfo().flags & 0x100000) == 0 ? 0 : largeHeap) != 0
                            ? activityManager.getLargeMemoryClass() : memoryClass) * 1048576 / 8;
                }
                builder.i = new tb.a_2(memoryCacheSize);
            }
            if (builder.l == null) {
                Context context = builder.a;
                builder.l = new yb.a_2(context);
            }
            if (builder.m == null) {
                builder.m = new xb.a_2(false);
            }
            if (builder.n == null) {
                builder.n = new ub.c_2.b_2().a();
            }
            ub.e_2 configuration = new ub.e_2(builder, null);
            ub.d_2 loader = imageLoader;
            synchronized (loader) {
                if (loader.a == null) {
                    a0.m_2.o("Initialize ImageLoader with configuration");
                    loader.b = new ub.g_2(configuration);
                    loader.a = configuration;
                } else {
                    a0.m_2.x(5, null,
                            "Try to initialize ImageLoader which had already been initialized before. To re-init ImageLoader with new configuration call ImageLoader.destroy() at first.");
                }
            }
        }
        return imageLoader;
    }
}

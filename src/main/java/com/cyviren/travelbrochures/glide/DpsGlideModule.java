/*
 * Configures Glide for the app. The disk cache is replaced by SafeKeyDiskCache, and two loaders
 * are registered: one turns a ContentElement into its thumbnail stream, the other fetches any
 * GlideUrl with the app's OkHttp client. SettingsService, HttpUtils and DpsSafeKeyGenerator are
 * taken from the application graph when Glide builds the cache or each loader factory, so the
 * graph must already exist by then. The cache opens its DiskLruCache lazily on first access and
 * opens it again after clear().
 */
package com.cyviren.travelbrochures.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Named in the manifest: Glide loads a content element's thumbnail (DpsContentElementFetcher) and image
 * URLs through the app's OkHttp client (DpsOkHttpFetcher), and keeps images on disk under the file names
 * DpsSafeKeyGenerator gives.
 */
public class DpsGlideModule implements GlideModule {
    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {
        // The cache lives in Glide's default folder name under the app's cache directory.
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                return new SafeKeyDiskCache(new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR),
                        MainApplication.getApplication().getApplicationGraph().get(DpsSafeKeyGenerator.class));
            }
        });
    }

    /**
     * Glide's disk cache, its files named by DpsSafeKeyGenerator.
     */
    private static class SafeKeyDiskCache implements DiskCache {
        private final File _directory;
        private final DpsSafeKeyGenerator _safeKeyGenerator;
        /**
         * Null until the first get, put, delete or clear opens it, and set back to null by clear()
         * so the next access opens a new cache in the same directory.
         */
        private DiskLruCache _cache = null;

        SafeKeyDiskCache(File directory, DpsSafeKeyGenerator safeKeyGenerator) {
            _directory = directory;
            _safeKeyGenerator = safeKeyGenerator;
        }

        /**
         * Synchronized so two threads cannot both open the directory. Arguments: app version 1,
         * one file per entry, and Glide's default size limit.
         */
        private synchronized DiskLruCache getCache() throws IOException {
            if (_cache == null) {
                _cache = DiskLruCache.open(_directory, 1, 1, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE);
            }
            return _cache;
        }

        @Override
        public File get(Key key) {
            try {
                // Lookups use the same hex digest string that put() writes under; a missing entry
                // gives null, which Glide treats as a cache miss, and read errors are logged and
                // reported as a miss too.
                DiskLruCache.Value value = getCache().get(_safeKeyGenerator.getSafeKey(key));
                return value == null ? null : value.getFile(0);
            } catch (IOException e) {
                DpsLog.w(DpsLogCategory.BITMAP, e, "Failed to read the image cache");
                return null;
            }
        }

        @Override
        public void put(Key key, Writer writer) {
            try {
                // null while another thread writes the same key: that one's file will do.
                DiskLruCache.Editor editor = getCache().edit(_safeKeyGenerator.getSafeKey(key));
                if (editor == null) {
                    return;
                }
                try {
                    // The entry is committed only when the writer reports success; otherwise the
                    // finally block aborts the edit and its partial file is discarded. After a
                    // commit, abortUnlessCommitted does nothing.
                    if (writer.write(editor.getFile(0))) {
                        editor.commit();
                    }
                } finally {
                    editor.abortUnlessCommitted();
                }
            } catch (IOException e) {
                DpsLog.w(DpsLogCategory.BITMAP, e, "Failed to write the image cache");
            }
        }

        @Override
        public void delete(Key key) {
            try {
                // Removing a key with no entry is not an error.
                getCache().remove(_safeKeyGenerator.getSafeKey(key));
            } catch (IOException e) {
                DpsLog.w(DpsLogCategory.BITMAP, e, "Failed to delete from the image cache");
            }
        }

        /**
         * Synchronized on the same monitor as getCache(), so no other thread can reopen the cache
         * while it is being deleted. The field is reset even if deleting failed, so the next
         * access opens the directory again.
         */
        @Override
        public synchronized void clear() {
            try {
                getCache().delete();
            } catch (IOException e) {
                DpsLog.w(DpsLogCategory.BITMAP, e, "Failed to clear the image cache");
            }
            _cache = null;
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Each loader the factory builds shares the settings and client read when build() ran; the
        // requested width and height are not used.
        glide.register(ContentElement.class, InputStream.class, new ModelLoaderFactory<ContentElement, InputStream>() {
            @Override
            public ModelLoader<ContentElement, InputStream> build(Context context, GenericLoaderFactory factories) {
                final SettingsService settingsService = MainApplication.getApplication().getApplicationGraph().get(SettingsService.class);
                final OkHttpClient client = MainApplication.getApplication().getApplicationGraph().get(HttpUtils.class).getHttpClient();
                return new ModelLoader<ContentElement, InputStream>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(ContentElement element, int width, int height) {
                        return new DpsContentElementFetcher(element, settingsService, client);
                    }
                };
            }

            // Nothing to release: the settings and client come from the application graph and are
            // not created here.
            @Override
            public void teardown() {
            }
        });
        // Registered for GlideUrl, so plain URL loads go through the app's OkHttp client and its
        // configuration.
        glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                final OkHttpClient client = MainApplication.getApplication().getApplicationGraph().get(HttpUtils.class).getHttpClient();
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl url, int width, int height) {
                        return new DpsOkHttpFetcher(client, url);
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }
}

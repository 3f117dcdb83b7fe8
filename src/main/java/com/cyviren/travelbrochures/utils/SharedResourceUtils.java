package com.cyviren.travelbrochures.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.cyviren.travelbrochures.model.DynamicContent;
import com.cyviren.travelbrochures.model.SharedResource;
import com.cyviren.travelbrochures.model.joins.DynamicContentSharedResource;
import com.cyviren.travelbrochures.model.joins.UnversionedReference;
import com.cyviren.travelbrochures.model.vo.ManifestJsonDescriptor;
import com.cyviren.travelbrochures.model.vo.Resource;
import com.cyviren.travelbrochures.operation.purge.PurgeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helpers for the shared resources of dynamic content.
 *
 * A content's manifest.json lists its shared resources by "symbolic link": the href of a link
 * document on the delivery server. The content refers to a shared file by that href followed by
 * the file's path in the shared resource (for example "/pub/sharedResources/fonts/a.woff" for the
 * link "/pub/sharedResources/fonts"), either as an absolute path or relative to the content root.
 * convertSharedResourceUri maps such a reference to the file in the installed shared resource.
 */
@Singleton
public class SharedResourceUtils {

    private static final Map<String, String> WEB_MIME_TYPES = new HashMap<>();

    static {
        WEB_MIME_TYPES.put("html", "text/html");
        WEB_MIME_TYPES.put("htm", "text/html");
        WEB_MIME_TYPES.put("css", "text/css");
        WEB_MIME_TYPES.put("js", "application/javascript");
        WEB_MIME_TYPES.put("json", "application/json");
        WEB_MIME_TYPES.put("xml", "text/xml");
        WEB_MIME_TYPES.put("svg", "image/svg+xml");
        WEB_MIME_TYPES.put("png", "image/png");
        WEB_MIME_TYPES.put("jpg", "image/jpeg");
        WEB_MIME_TYPES.put("jpeg", "image/jpeg");
        WEB_MIME_TYPES.put("gif", "image/gif");
        WEB_MIME_TYPES.put("webp", "image/webp");
        WEB_MIME_TYPES.put("woff", "font/woff");
        WEB_MIME_TYPES.put("woff2", "font/woff2");
        WEB_MIME_TYPES.put("ttf", "font/ttf");
        WEB_MIME_TYPES.put("otf", "font/otf");
        WEB_MIME_TYPES.put("mp4", "video/mp4");
        WEB_MIME_TYPES.put("mp3", "audio/mpeg");
    }

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    public SharedResourceUtils() {
    }

    /**
     * True while the content's manifest.json has not been parsed, or not every shared resource it
     * lists has been joined to the content.
     */
    public boolean shouldUpdateManifestJson(DynamicContent dynamicContent) {
        ManifestJsonDescriptor manifestJson = dynamicContent.getManifestJson();
        if (manifestJson == null) {
            return true;
        }
        if (manifestJson.sharedResources != null) {
            for (Resource resource : manifestJson.sharedResources) {
                if (!manifestJson.sharedResourcesMap.containsKey(resource)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when online and one of the content's shared resources is marked to look for an update.
     */
    public boolean shouldTrySharedResourceUpdate(DynamicContent dynamicContent) {
        if (!_networkUtils.isOnline()) {
            return false;
        }
        List<DynamicContentSharedResource> sharedResources = dynamicContent.getSharedResources();
        if (sharedResources == null) {
            return false;
        }
        for (DynamicContentSharedResource sharedResource : sharedResources) {
            UnversionedReference<SharedResource> reference = sharedResource.getSharedResource();
            if (reference != null && reference.shouldTryAutoUpdate()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The link path a shared resource is referred to by: its href, without a trailing '/'.
     */
    public File createSymbolicLinkFrom(Resource resource) {
        String href = resource.href;
        while (href.length() > 1 && href.endsWith("/")) {
            href = href.substring(0, href.length() - 1);
        }
        return new File(href);
    }

    /**
     * The installed versions of the shared resources of a parsed manifest.json, each kept from
     * purging for the blocker; null if one of them is not installed yet (then nothing stays
     * blocked). The latest version is used; when offline, the current one if only it is installed.
     */
    public List<SharedResource> getInstalledSharedResources(ManifestJsonDescriptor manifest, Object blocker,
                                                            boolean isOnline, PurgeManager purgeManager) {
        if (manifest == null) {
            return null;
        }
        if (manifest.sharedResources != null) {
            for (Resource resource : manifest.sharedResources) {
                if (!manifest.sharedResourcesMap.containsKey(resource)) {
                    return null;
                }
            }
        }
        List<SharedResource> installed = new ArrayList<>();
        for (DynamicContentSharedResource join : manifest.sharedResourcesMap.values()) {
            UnversionedReference<SharedResource> reference = join.getSharedResource();
            SharedResource chosen = reference == null ? null : reference.getLatest();
            if (reference != null && !isOnline && (chosen == null || !chosen.isInstalled())) {
                SharedResource current = reference.getCurrent();
                if (current != null && current.isInstalled()) {
                    chosen = current;
                }
            }
            if (chosen == null || !chosen.isInstalled()) {
                for (SharedResource blocked : installed) {
                    purgeManager.unregisterPurgeBlocker(blocked, blocker, false, false);
                }
                return null;
            }
            purgeManager.registerPurgeBlocker(chosen, blocker, false);
            installed.add(chosen);
        }
        return installed;
    }

    /**
     * A file: Uri of the installed shared resource file a content's reference points to, or the
     * given Uri itself (the same instance) when it points to no shared resource.
     *
     * @param sharedResources the shared resource versions to use, by entity id
     */
    public Uri convertSharedResourceUri(DynamicContent dynamicContent, Map<String, SharedResource> sharedResources, Uri uri) {
        if (dynamicContent == null || sharedResources == null || uri == null || !"file".equalsIgnoreCase(uri.getScheme())) {
            return uri;
        }
        String path = uri.getPath();
        if (path == null) {
            return uri;
        }
        String rootPath = dynamicContent.getRoot().getAbsolutePath() + "/";
        String rootRelativePath = path.startsWith(rootPath) ? "/" + path.substring(rootPath.length()) : null;

        List<DynamicContentSharedResource> joins = dynamicContent.getSharedResources();
        if (joins == null) {
            return uri;
        }
        for (DynamicContentSharedResource join : joins) {
            File linkFrom = join.getSymbolicLinkFrom();
            UnversionedReference<SharedResource> reference = join.getSharedResource();
            if (linkFrom == null || reference == null) {
                continue;
            }
            SharedResource sharedResource = sharedResources.get(reference.getEntityId());
            if (sharedResource == null) {
                continue;
            }
            String link = linkFrom.getPath();
            if (!link.startsWith("/")) {
                link = "/" + link;
            }
            String rest = getPathBelow(path, link);
            if (rest == null && rootRelativePath != null) {
                rest = getPathBelow(rootRelativePath, link);
            }
            if (rest != null) {
                return Uri.fromFile(new File(sharedResource.getRoot(), rest));
            }
        }
        return uri;
    }

    // The part of path after the folder link ("" for the folder itself), or null if not below it.
    private static String getPathBelow(String path, String link) {
        if (path.equals(link)) {
            return "";
        }
        if (path.startsWith(link + "/")) {
            return path.substring(link.length() + 1);
        }
        return null;
    }

    /**
     * The MIME type by the file extension of a URL or path, or null if unknown.
     */
    public String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty()) {
            int dot = url.lastIndexOf('.');
            int slash = url.lastIndexOf('/');
            if (dot < 0 || dot < slash) {
                return null;
            }
            extension = url.substring(dot + 1);
        }
        extension = extension.toLowerCase(Locale.US);
        String mimeType = WEB_MIME_TYPES.get(extension);
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }
}

/*
 * Maps Glide Keys to lowercase hex SHA-256 strings used as disk cache file names, keeping up to
 * 1000 recent results in an LRU map. The lock covers only the map, not the hashing, so two threads
 * may hash the same key at once; both get the same string and the second put overwrites it.
 */
package com.cyviren.travelbrochures.glide;

import android.support.v4.util.LruCache;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns Glide cache keys into file-name-safe strings (SHA-256, hex), remembering recent ones.
 */
@Singleton
public class DpsSafeKeyGenerator {

    private final LruCache<Key, String> _safeKeys = new LruCache<Key, String>(1000);

    @Inject
    public DpsSafeKeyGenerator() {
    }

    public String getSafeKey(Key key) {
        String safeKey;
        synchronized (_safeKeys) {
            safeKey = _safeKeys.get(key);
        }
        if (safeKey == null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // The key writes its own bytes into the digest; the 32-byte result becomes 64 hex
                // characters, a byte 0x0a being written as "0a".
                key.updateDiskCacheKey(digest);
                StringBuilder hex = new StringBuilder();
                for (byte b : digest.digest()) {
                    hex.append(String.format("%02x", b));
                }
                safeKey = hex.toString();
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                // SHA-256 is a required algorithm on Java platforms, so either exception is
                // treated as a programming error.
                throw new IllegalStateException(e);
            }
            synchronized (_safeKeys) {
                _safeKeys.put(key, safeKey);
            }
        }
        return safeKey;
    }
}

// Stand-in for Apache Cordova's org.apache.cordova.CordovaPreferences (only what the app calls).
// Why a stand-in: the served org.apache.cordova:framework 10.1.1 loads under Robolectric, but its
// engine only works after CordovaWebViewImpl.init(CordovaInterface, ...), and CordovaInterface names
// androidx.appcompat.app.AppCompatActivity; the androidx AARs (appcompat, core) cannot be merged by
// aapt beside support library 28 (same attributes, other formats). 10.x also blocks file:// and
// answers non-allow-listed requests itself, which the app's web view client does not expect.
package org.apache.cordova;

import java.util.HashMap;
import java.util.Map;

public class CordovaPreferences {
    private final Map<String, String> _prefs = new HashMap<String, String>();

    public void set(String name, String value) {
        _prefs.put(name.toLowerCase(java.util.Locale.ENGLISH), value);
    }

    public String getString(String name, String defaultValue) {
        String value = _prefs.get(name.toLowerCase(java.util.Locale.ENGLISH));
        return value != null ? value : defaultValue;
    }
}

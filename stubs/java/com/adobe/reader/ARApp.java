// Stand-in for com.adobe.reader.ARApp of the maker's PDF library (not fetched). The app names it in
// ApplicationModule's injects and staticInjections lists; Dagger's static injection of a class needs
// at least one static @Inject field, so it holds the application context the library works in.
package com.adobe.reader;

import android.content.Context;

import javax.inject.Inject;

public class ARApp {
    @Inject static Context _appContext;

    public static Context getAppContext() {
        return _appContext;
    }
}

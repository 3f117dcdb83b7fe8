package com.cyviren.travelbrochures.webview;

import javax.inject.Inject;

/**
 * Contract for HTML made for this viewer (not migrated content): its links may navigate the viewer.
 */
public class JupiterHtmlContract implements IHtmlContract {

    @Inject
    public JupiterHtmlContract() {
    }

    @Override
    public boolean isViewerNavigationEnabled() {
        return true;
    }
}

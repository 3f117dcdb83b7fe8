/*
 * Shows the acknowledgements screen: it styles the action bar, status bar and window background
 * from the chrome customization, then loads an HTML raw resource into a scrolling text view. The
 * constructor injects the three fields, so they are set before onCreate reads them. Styling only
 * replaces defaults when a matching style descriptor or colour is present. If the text cannot be
 * loaded, the failure is only logged and the screen stays open with no text.
 */
package com.cyviren.travelbrochures.library.settings;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.chrome.ChromeStyleDescriptor;
import com.cyviren.travelbrochures.chrome.ChromeTextView;
import com.cyviren.travelbrochures.chrome.ChromeViewType;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.DpsActivity;
import com.cyviren.travelbrochures.utils.FontUtils;

import java.io.InputStream;

import javax.inject.Inject;

public class AcknowledgementActivity extends DpsActivity {
    //region Constructor
    public AcknowledgementActivity() {
        // Injection runs at construction, so the injected fields are already filled when onCreate
        // runs.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }
    //endregion

    //region Activity Lifecycle Management
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acknowledgement);

        final ActionBar actionBar = getSupportActionBar();
        // The up arrow raises android.R.id.home, which onOptionsItemSelected turns into
        // onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // With a navigation style, the default title is hidden and a custom ChromeTextView styled
        // with that descriptor and FontUtils takes its place; without one, the plain title is set
        // in the else branch.
        ChromeStyleDescriptor navigationStyle = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        if (navigationStyle != null) {

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            if (navigationStyle.backgroundColor != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(navigationStyle.backgroundColor));
            }

            final ChromeTextView titleView = new ChromeTextView(getBaseContext());
            titleView.setText(R.string.acknowledgements);
            titleView.setCustomStyle(navigationStyle, _fontUtils);

            actionBar.setCustomView(titleView);

            // A null result keeps the default up indicator.
            Drawable backArrow = _chromeCustomization.getCustomDrawable(ChromeViewType.NAVIGATION_BAR_STYLE, R.drawable.ic_action_back_white, false);
            if (backArrow != null) {
                actionBar.setHomeAsUpIndicator(backArrow);
            }

            ChromeStyleDescriptor statusBarStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
            if (statusBarStyleDescriptor != null && statusBarStyleDescriptor.backgroundColor != null) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // setStatusBarColor exists only from Lollipop, so older devices skip the colour
                // call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(statusBarStyleDescriptor.backgroundColor);
                }
            }
        } else {
            actionBar.setTitle(R.string.acknowledgements);
        }

        _deviceUtils.setOrientation(this);

        ChromeStyleDescriptor styleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
        if (styleDescriptor != null && styleDescriptor.backgroundColor != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(styleDescriptor.backgroundColor));
        }

        // Any exception in this block, from the view lookup, the cast, the I/O or the HTML parse,
        // is caught and only logged.
        try {
            final ChromeTextView textView = (ChromeTextView) findViewById(R.id.text_view);
            textView.setMovementMethod(new ScrollingMovementMethod());

            // Firing style
            _chromeCustomization.registerViews(ChromeViewType.SETTINGS, textView);

            Spanned spanned;
            Resources resources = getResources();
            InputStream inputStream = resources.openRawResource(R.raw.acknowledgement);
            byte[] bytes;
            try {
                // The buffer is sized from available(), and the resource is read with a single
                // read call into it.
                bytes = new byte[inputStream.available()];
                inputStream.read(bytes);
            } finally {
                // The finally block closes the stream even when read throws.
                inputStream.close();
            }
            // The bytes are decoded with the platform default charset.
            String rawHtml = new String(bytes);
            // From Android N the one-argument fromHtml is deprecated; FROM_HTML_MODE_LEGACY gives
            // the same parsing on both paths.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(rawHtml, Html.FROM_HTML_MODE_LEGACY);
            } else {
                spanned = Html.fromHtml(rawHtml);
            }
            textView.setText(spanned);
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Failed to display acknowledgement.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        // The super result is returned, not true, so the home item still reaches the base handling
        // after onBackPressed.
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Inject Dependencies
    @SuppressWarnings("unused")
    @Inject
    DeviceUtils _deviceUtils;

    @SuppressWarnings("unused")
    @Inject
    ChromeCustomization _chromeCustomization;

    @SuppressWarnings("unused")
    @Inject
    FontUtils _fontUtils;
    //endregion
}

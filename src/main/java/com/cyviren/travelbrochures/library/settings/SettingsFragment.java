/*
 * Builds the settings screen from an XML preference resource. Each preference is looked up by a
 * string-resource key, and rows are then removed according to settings-service flags: privacy URL,
 * preview mode and push support. Click and change listeners forward choices to the browser,
 * AcknowledgementActivity, the analytics tracker and the push service. Styling is registered with
 * ChromeCustomization for the preferences in onCreate and for the list view once in onStart.
 * refreshUi fills the storage location summary and enabled state; it runs from onActivityCreated
 * and from _storageChangedHandler. Dependencies are injected in the constructor.
 */
package com.cyviren.travelbrochures.library.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.google.common.base.Strings;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.analytics.AnalyticsTracker;
import com.cyviren.travelbrochures.chrome.ChromeCustomization;
import com.cyviren.travelbrochures.chrome.ChromeStyleDescriptor;
import com.cyviren.travelbrochures.chrome.ChromeViewType;
import com.cyviren.travelbrochures.chrome.prefs.ChromeCheckBoxPreference;
import com.cyviren.travelbrochures.chrome.prefs.ChromeListPreference;
import com.cyviren.travelbrochures.chrome.prefs.ChromePreference;
import com.cyviren.travelbrochures.chrome.prefs.ChromePreferenceCategory;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.push.PushService;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.utils.AlertUtils;
import com.cyviren.travelbrochures.utils.BackdoorUtils;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.FileUtils;
import com.cyviren.travelbrochures.utils.FontUtils;
import com.cyviren.travelbrochures.utils.StorageLocation;
import com.cyviren.travelbrochures.utils.StorageUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SettingsFragment extends PreferenceFragment 
{
    //region Constructor
    public SettingsFragment()
    {
        // Injection at construction makes the injected services usable from onCreate onward.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }
    //endregion

    //region Fragment Lifecycle Management
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The XML must be loaded before any findPreference call; before it, every lookup returns
        // null.
        addPreferencesFromResource(R.xml.preferences);
        // The backdoor file is loaded before any value is read from _settingsService below.
        _backdoorUtils.loadBackdoorFile();

        // Each key comes from a string resource and must match a key in R.xml.preferences. A
        // missing key yields null, and an entry of another type fails the cast.
        _mainPreferenceScreen = (PreferenceScreen) findPreference(getResources().getString(R.string.pref_screen_main));

        _generalPreferenceGroup = (ChromePreferenceCategory) findPreference(getResources().getString(R.string.pref_category_general));
        _meteredDownloadPreference = (ChromeCheckBoxPreference) findPreference(getResources().getString(R.string.pref_metered_download));
        _analyticsEnabledPreference = (ChromeCheckBoxPreference) findPreference(getResources().getString(R.string.pref_track_usage));
        _pushEnabledPreference = (ChromeCheckBoxPreference) findPreference(getResources().getString(R.string.pref_push_notification));
        // This one stays a plain Preference with no cast, unlike the other lookups.
        _storageLocationPreference = findPreference(getResources().getString(R.string.pref_storage_location));
        _privacyPolicyPreference = (ChromePreference) findPreference(getResources().getString(R.string.pref_privacy_policy));
        _acknowledgementPreference = (ChromePreference) findPreference(getResources().getString(R.string.pref_acknowledgement));

        _aboutPreferenceGroup = (ChromePreferenceCategory) findPreference(getResources().getString(R.string.pref_category_about));
        _versionPreference = (ChromePreference) findPreference(getResources().getString(R.string.pref_version));
        _buildPreference = (ChromePreference) findPreference(getResources().getString(R.string.pref_build));

        // The privacy row is kept only when the URL setting is neither null nor empty; an empty
        // string removes it.
        if (Strings.isNullOrEmpty(_settingsService.getString("PrivacyPolicyUrl")))
        {
            _generalPreferenceGroup.removePreference(_privacyPolicyPreference);
        }
        else
        {
            _privacyPolicyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(final Preference preference)
                {
                    // The URL is read again at click time, so the setting's value at click time is
                    // used, not its value at creation.
                    final Uri uri = Uri.parse(_settingsService.getString("PrivacyPolicyUrl"));
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    // The click is tracked before the browser intent starts; the third argument is
                    // passed as null.
                    _analyticsTracker.trackURLClick(uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER, null);

                    startActivity(intent);
                    return true;
                }
            });
        }

        _acknowledgementPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(final Preference preference)
            {
                final Intent intent = new Intent(getActivity(), AcknowledgementActivity.class);
                startActivity(intent);
                return true;
            }
        });

        // In preview mode the analytics row is removed; otherwise the checkbox mirrors the
        // tracker's opt-in state.
        if (_settingsService.isPreview())
        {
            _generalPreferenceGroup.removePreference(_analyticsEnabledPreference);
        }
        else
        {
            _analyticsEnabledPreference.setChecked(_analyticsTracker.isOptedIn());
            _analyticsEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    // Non-Boolean values are ignored. Returning true in every case lets the
                    // preference store the new value.
                    if (newValue instanceof Boolean)
                    {
                        _analyticsTracker.setPrivacyStatus((boolean) newValue);
                    }

                    return true;
                }
            });
        }

        // The push row needs both conditions: the app is not in preview mode and push is enabled.
        // If either fails, it is removed.
        if (_settingsService.isPreview() || ! _settingsService.isPushEnabled())
        {
            _generalPreferenceGroup.removePreference(_pushEnabledPreference);
        }
        else
        {
            _pushEnabledPreference.setChecked(_pushService.isUserOptedIn());
            _pushEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    if (newValue instanceof Boolean)
                    {
                        _pushService.setUserPushOptIn((boolean) newValue);
                    }

                    return true;
                }
            });
        }

        // These two rows are removed from the group on every run, whatever the settings say.
        _generalPreferenceGroup.removePreference(_storageLocationPreference);
        _generalPreferenceGroup.removePreference(_meteredDownloadPreference);

        final String version = _deviceUtils.getMarketingVersion();
        final String build = _deviceUtils.getClientVersion();

        _versionPreference.setSummary(version);
        _buildPreference.setSummary(build);

        // These two list preferences are looked up only to be removed from the group, yet they are
        // still passed to registerViews below.
        _configServiceListPreference = (ChromeListPreference) findPreference(getResources().getString(R.string.pref_service_endpoint));
        _publicationIdListPreference = (ChromeListPreference) findPreference(getResources().getString(R.string.pref_publication_id));
        _generalPreferenceGroup.removePreference(_configServiceListPreference);
        _generalPreferenceGroup.removePreference(_publicationIdListPreference);

        // When the removals leave the general category with zero children, the category header
        // itself is dropped from the main screen.
        if (_generalPreferenceGroup.getPreferenceCount() == 0)
        {
            _mainPreferenceScreen.removePreference(_generalPreferenceGroup);
        }

        // Every preference reference is registered, including the ones removed from the group
        // above.
        _chromeCustomization.registerViews(ChromeViewType.SETTINGS,
                _privacyPolicyPreference,
                _acknowledgementPreference,
                _versionPreference,
                _buildPreference,
                _meteredDownloadPreference,
                _analyticsEnabledPreference,
                _pushEnabledPreference,
                _configServiceListPreference,
                _publicationIdListPreference,
                _generalPreferenceGroup,
                _aboutPreferenceGroup);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // This method gets called multiple times so we use this variable to make sure the style gets set only once.
        if (! _alreadyCustomized)
        {
            // getView is non-null here because onStart runs after the fragment's view exists.
            _chromeCustomization.registerGenericView(ChromeViewType.SETTINGS, getView());

            ChromeStyleDescriptor ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.SETTINGS);
            // Dividers are recoloured only when the settings style defines a primary colour.
            if (ccsd != null && ccsd.primaryColor != null)
            {
                final ListView preferenceList = (ListView) getView().findViewById(android.R.id.list);
                preferenceList.setDivider(new ColorDrawable(ccsd.primaryColor));
                preferenceList.setDividerHeight(DIVIDER_HEIGHT);
                preferenceList.setFooterDividersEnabled(true);
            }

            // The flag is set even when no primary colour was applied, so customization is never
            // retried on later onStart calls.
            _alreadyCustomized = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // refreshUi runs here so the fragment is attached, which is the condition refreshUi
        // checks.
        refreshUi();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        // The tag check blocks a second storage dialog while one is already showing.
        // executePendingTransactions commits the show at once, so a rapid second click finds the
        // tag. Returning false leaves the click to the default handling.
        if (preference == _storageLocationPreference &&
                getFragmentManager().findFragmentByTag("storageSelectorFragmentTag") == null)
        {
            StorageSelectorFragment fragment = new StorageSelectorFragment();
            fragment.show(getFragmentManager(), "storageSelectorFragmentTag");
            getFragmentManager().executePendingTransactions();
        }

        return false;
    }
    //endregion

    //region UI Update
    private void refreshUi()
    {
        // When the fragment is not added, for example on a call from _storageChangedHandler after
        // detach, nothing is updated.
        if (isAdded())
        {
            // A null location for the selected volume id leaves both the summary and the enabled
            // state unchanged.
            final StorageLocation selectedStorageLocation = _storageUtils.getLocation(
                    _storageUtils.getSelectedLocationVolumeId());

            if (selectedStorageLocation != null)
            {
                if (selectedStorageLocation.isInternal())
                {
                    _storageLocationPreference.setSummary(R.string.storage_location_description_internal);
                }
                else if (selectedStorageLocation.canWrite())
                {
                    // getReadableFileSize returns a pair whose first and second parts fill the two
                    // placeholders of the format string. It is computed twice from the same total.
                    _storageLocationPreference.setSummary(
                            String.format(getResources().getString(R.string.storage_location_external),
                                    _fileUtils.getReadableFileSize(selectedStorageLocation.getTotalBytes()).first,
                                    _fileUtils.getReadableFileSize(selectedStorageLocation.getTotalBytes()).second));
                }
                else
                {
                    _storageLocationPreference.setSummary(R.string.storage_location_description_removed);
                }

                final List<File> viableDirs = _storageUtils.getExternalStorageDirs(null);
                // removeAll with a singleton null strips every null entry from the list, not just
                // the first.
                viableDirs.removeAll(Collections.singleton(null));

                // The row is disabled only when the selection is internal and no non-null external
                // directory remains. For example, an internal selection with a list of [null] has
                // size 0 after the removal, so the row is disabled.
                _storageLocationPreference.setEnabled((viableDirs.size() > 0 || ! selectedStorageLocation.isInternal()));
            }
        }
    }
    //endregion

    //region Fields && Constants
    private static final int DIVIDER_HEIGHT = 2;

    private PreferenceScreen _mainPreferenceScreen = null;

    private ChromePreferenceCategory _generalPreferenceGroup = null;
    private ChromeCheckBoxPreference _analyticsEnabledPreference = null;
    private ChromeCheckBoxPreference _pushEnabledPreference = null;
    private ChromeCheckBoxPreference _meteredDownloadPreference = null;
    private Preference _storageLocationPreference = null;
    private ChromePreference _privacyPolicyPreference = null;

    private ChromePreferenceCategory _aboutPreferenceGroup = null;
    private ChromePreference _versionPreference = null;
    private ChromePreference _buildPreference = null;
    private ChromePreference _acknowledgementPreference = null;

    private ChromeListPreference _configServiceListPreference = null;
    private ChromeListPreference _publicationIdListPreference = null;

    private AlertDialog _clearDataDialog = null;

    /**
     * Calling this handler re-runs refreshUi to update the storage row.
     */
    private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch(final Void aVoid)
        {
            refreshUi();
        }
    };

    /**
     * Guards the one-time styling in onStart.
     */
    private boolean _alreadyCustomized = false;
    //endregion

    //region Inject Dependencies
    @SuppressWarnings("unused")
    @Inject
    SettingsService _settingsService;

    @SuppressWarnings("unused")
    @Inject
    StorageUtils _storageUtils;

    @SuppressWarnings("unused")
    @Inject
    FileUtils _fileUtils;

    @SuppressWarnings("unused")
    @Inject
    BackdoorUtils _backdoorUtils;

    @SuppressWarnings("unused")
    @Inject
    AnalyticsTracker _analyticsTracker;

    @SuppressWarnings("unused")
    @Inject
    DeviceUtils _deviceUtils;

    @SuppressWarnings("unused")
    @Inject
    PushService _pushService;

    @SuppressWarnings("unused")
    @Inject
    AlertUtils _alertUtils;

    @SuppressWarnings("unused")
    @Inject
    ChromeCustomization _chromeCustomization;

    @SuppressWarnings("unused")
    @Inject
    FontUtils _fontUtils;
    //endregion
}

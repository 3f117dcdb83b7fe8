package com.cyviren.travelbrochures.configuration;

import android.content.Context;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.model.enums.Marketplace;
import com.cyviren.travelbrochures.signal.PropertyChange;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.utils.BackdoorUtils;
import com.cyviren.travelbrochures.utils.HttpUtils;
import com.cyviren.travelbrochures.utils.NetworkUtils;
import com.cyviren.travelbrochures.utils.PreferencesService;
import com.cyviren.travelbrochures.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Service which manages application level settings and retrieving from various locations */
@Singleton
public class SettingsService {
  
  /**
   * Fetches the endpoints while online. On success it unregisters the network handler, which stops
   * further attempts. When offline, or on IOException, the handler stays registered and the next
   * network change retries.
   */
  private final Runnable _refreshEndpointsRunnable = new Runnable() {

    @Override
    public void run() {
      if (_networkUtils.isOnline()) {
        try {
          // The result is discarded; only success matters here.
          _configurationService.getEndpoints(getConfigurationServiceUrl());
          _networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
        } catch (IOException e) {
          // Stay registered for network change events to try again
        }
      }
    }
  };

  private Signal.Handler<PropertyChange<NetworkUtils>> _networkChangeHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {

    @Override
    public void onDispatch(PropertyChange<NetworkUtils> data) {
      // Runs on the background executor because getEndpoints blocks.
      _backgroundExecutor.execute(_refreshEndpointsRunnable);
    }
  };

  private Map<String, Object> _settings;
  private LocalSettingsReader _localSettingsReader;
  private NetworkUtils _networkUtils;
  private BackgroundExecutor _backgroundExecutor;
  private ConfigurationService _configurationService;
  private Boolean _isPreview = null;
  private Boolean _isPushEnabled = null;
  private PreferencesService _preferencesService;
  private HttpUtils _httpUtils;

  @Inject
  public SettingsService(LocalSettingsReader localSettingsReader,
      BackgroundExecutor backgroundExecutor, NetworkUtils networkUtils,
      BackdoorUtils backdoorUtils, ConfigurationService configurationService, HttpUtils httpUtils, PreferencesService preferencesService) {
    _localSettingsReader = localSettingsReader;
    _configurationService = configurationService;
    _networkUtils = networkUtils;
    _backgroundExecutor = backgroundExecutor;
    _httpUtils = httpUtils;
    _preferencesService = preferencesService;

    // Load local settings
    _settings = _localSettingsReader.getSettings();

    // Listen for a network connection and cache Endpoints
    _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
    // The handler is registered before this first attempt, so a failed attempt is retried on the
    // next network change.
    _backgroundExecutor.execute(_refreshEndpointsRunnable);

    // Make sure http utils has preview set to correct value
    _httpUtils.setIsPreview(isPreview());
  }

  /** Gets a string value for a setting */
  public String getString(String key) {
    // Returns null for a missing key. Throws ClassCastException for keys that hold collections,
    // such as "SupportedRenditions".
    return (String) _settings.get(key);
  }

  /** Gets an integer value for a setting */
  public Integer getInteger(String key) {
    String value = getString(key);
    Integer result = null;

    if (value != null) {
      // Returns null for non-numeric or out-of-range text. For example, "3000000000" gives null
      // here, but getLong parses it.
      result = Ints.tryParse(value);
    }

    return result;
  }

  /** Gets a long value for a setting. */
  public Long getLong(String key) {
    String value = getString(key);
    Long result = null;

    if (value != null) {
      result = Longs.tryParse(value);
    }

    return result;
  }

  /** Gets a boolean value for a setting. */
  public Boolean getBoolean(String key) {
    String value = getString(key);

    // Perform a parse false or true, if null or anything else return null
    Boolean result = null;
    if (value != null) {
      // Case-insensitive, so "TRUE" gives true. "yes" or "1" gives null.
      if ("true".equalsIgnoreCase(value)) {
        result = true;
      } else if ("false".equalsIgnoreCase(value)) {
        result = false;
      }
    }

    return result;
  }

  /** Returns the current Project Id this application is working with. */
  public String getProjectId() {
    // If its preflight set the get the preflight publication set in the settings and use that
    String projectId;
    // In preflight the project comes from user preferences, not the bundled settings.
    if (MainApplication.isPreflight()) {
      projectId = _preferencesService.getString("PreflightPublication");
    } else {
      projectId = getString("ProjectId");
    }

    return projectId;
  }

  /** Gets the Url to the current Configuration service */
  public String getConfigurationServiceUrl() {
    // Matches the path the reader builds from <Endpoints><ConfigurationService>.
    return getString("Endpoints/ConfigurationService");
  }

  /**
   * Gets the current configured Delivery Endpoint. Blocks.
   * @throws IOException 
   */
  public String getDeliveryEndpoint() throws IOException {
    String deliveryEndpoint;
    // Each call goes through getEndpoints and blocks, so do not call this on the UI thread.
    if (isPreview()) {
      deliveryEndpoint = _configurationService.getEndpoints(getConfigurationServiceUrl()).get("preview_edge");
    } else {
      deliveryEndpoint = _configurationService.getEndpoints(getConfigurationServiceUrl()).get("edge");
    }
    return deliveryEndpoint;
  }

  /**
   * Gets the cached delivery endpoint for the current application. Doesn't block.
   */
  public String getCachedDeliveryEndpoint() {
    String deliveryEndpoint;
    if (isPreview()) {
      deliveryEndpoint = _configurationService.getCachedEndpoints().get("preview_edge");
    } else {
      deliveryEndpoint = _configurationService.getCachedEndpoints().get("edge");
    }
    return deliveryEndpoint;
  }

  /** Gets the configured EntitlementService endpoint for the currently Configured application */
  public String getEntitlementEndpoint() throws IOException {
    return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("entitlement");
  }

  /** Gets the configured Logging Service for the currently Configured application */
  public String getLoggingEndpoint() throws IOException {
    return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("logging");
  }

  /** Gets the configured Authentication service endpoint for the currently Configured application */
  public String getAuthEndpoint() throws IOException {
    return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("amas");
  }

  /** Returns true if this application is connected to a production environment */
  public boolean isProduction() {
    // Requires Endpoints/ConfigurationService to be set; a missing value throws
    // NullPointerException. Any URL containing "stage" or "jupiter", in any case, counts as
    // non-production.
    String url = getConfigurationServiceUrl().toLowerCase();
    return !url.contains("stage") && !url.contains("jupiter");
  }

  /** The relative URI to request the latest Publication details for this application */
  public String getPublicationHref() {
    // Example: ProjectId "abc" on a tablet gives "/publication/abc?deviceSegment=tablet_android".
    return "/publication/" + getProjectId() + "?deviceSegment=" + getSegmentName();
  }

  /**
   * Creates a full formed delivery url for a relative path. If {@link #getDeliveryEndpoint()}
   * isn't available throws an IllegalStateException.
   * 
   * @param relativePath Path to content, relative to the platform delivery path
   * @return Full formed url
   * @throws IOException
   */
  public String createDeliveryUrl(String relativePath) throws IOException {
    if (relativePath == null || relativePath.isEmpty()) {
      throw new IllegalArgumentException(
          "Provided relative paths must be non-null and non-empty");
    }

    String deliveryEndpoint = getDeliveryEndpoint();
    if (deliveryEndpoint == null) {
      throw new IllegalStateException("The app doesn't appear to have a delivery endpoint!");
    }
    return deliveryEndpoint + relativePath;
  }

  /**
   * Creates a full formed delivery url for a relative path. If
   * {@link #getCachedDeliveryEndpoint()} isn't available returns null.
   * 
   * @param relativePath Path to content, relative to the platform delivery path
   * @return Full formed url
   */
  public String createDeliveryUrlOnUiThread(String relativePath) {
    if (relativePath == null || relativePath.isEmpty()) {
      throw new IllegalArgumentException(
          "Provided relative paths must be non-null and non-empty");
    }

    // Non-blocking. Returns null until endpoints are cached, so callers must handle null.
    String deliveryEndpoint = getCachedDeliveryEndpoint();
    if (deliveryEndpoint == null) {
      return null;
    }

    return deliveryEndpoint + relativePath;
  }

  /**
   * Combines a fully formed url or path, with a reference url or path to form a delivery specific
   * url. If the relativePath doesn't contain a url reference or doesn't start with a "/" the
   * relative path is assumed to be relative from the rootPath.
   * @throws IOException 
   */
  public String createDeliveryUrl(String rootPath, String relativePath) throws IOException {
    String deliveryUrl;

    // Any colon counts as a full URL, whatever the scheme.
    if (relativePath.contains(":")) {
      // If this is a fully formed url just return it
      deliveryUrl = relativePath;
    } else {
      if (relativePath.startsWith("/")) {
        // If this Url honours being a delivery url
        deliveryUrl = createDeliveryUrl(relativePath);
      } else {
        // Else its relative to the current document, so browse up to the current folder
        String relativeToFolder = rootPath.substring(0, rootPath.lastIndexOf("/") + 1);
        deliveryUrl = relativeToFolder + relativePath;
      }
    }

    return deliveryUrl;
  }

  /** Gets the marketplace enumeration for the current app */
  public Marketplace getMarketplace() {
    Marketplace marketplace;
    try {
      // A missing setting throws NullPointerException here, which is caught and mapped to NONE.
      // Only "GooglePlay" maps to GOOGLE, so "Amazon" and "Samsung" also give NONE.
      if (getString("Marketplace").equals("GooglePlay")) {
        marketplace = Marketplace.GOOGLE;
      } else {
        marketplace = Marketplace.NONE;
      }
    } catch (Throwable e) {
      // Default to NONE if no marketplace is set
      marketplace = Marketplace.NONE;
    }
    return marketplace;
  }

  /** If this build should display unpublished articles */
  public boolean isPreview() {
    // If its not configured by the app settings, for example a Preflight scenario, show preview
    if (_isPreview == null) {
      // Make sure the value is true not null so throughout the application we can use just
      // isPreviewMode
      if (MainApplication.isPreflight()) {
        _isPreview = true;
      } else {
        _isPreview = getBoolean("ShowUnpublishedContent");
        // Default back to false if not set
        if (_isPreview == null) {
          _isPreview = false;
        }
      }
    }

    return _isPreview;
  }

  /**
   * Returns true if this application if configured to and Google Services enabled app to receive
   * push notifications.
   */
  public boolean isPushEnabled() {
    // If its null go figure it out
    if (_isPushEnabled == null) {
      // Read the values to decide on the result
      Context context = MainApplication.getAppContext();
      // Cached after the first call. Push needs PushEnabled true, plus both resource strings
      // non-empty and not their placeholder values.
      Boolean appIsPushEnabled = getBoolean("PushEnabled");
      String gcmSenderId = context.getString(R.string.gcm_defaultSenderId);
      String gAppId = context.getString(R.string.google_app_id);
      _isPushEnabled =
          appIsPushEnabled != null
              && appIsPushEnabled
              && !Strings.isNullOrEmpty(gcmSenderId)
              && !gcmSenderId.equals("PUT_GCM_SENDER_ID_HERE")
              && !Strings.isNullOrEmpty(gAppId)
              && !gAppId.equals("PUT_GOOGLE_APP_ID_HERE");
    }

    return _isPushEnabled;
  }

  public String getSegmentName() {
    // Used as the deviceSegment in getPublicationHref.
    return MainApplication.isTablet() ? "tablet_android" : "phone_android";
  }
}

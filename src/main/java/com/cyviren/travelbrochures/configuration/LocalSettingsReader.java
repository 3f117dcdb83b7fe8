package com.cyviren.travelbrochures.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.articlemodel.Dimension;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Reads the application-settings.xml file from the raw resources and returns them as name value pairs */
@Singleton
class LocalSettingsReader {
  
  private Context _context;

  @Inject
  public LocalSettingsReader(Context context) {
    _context = context;
  }

  public Map<String, Object> getSettings() {
    Map<String, Object> values = new HashMap<String, Object>();

    try {
      // Open the application settings file included in the application
      InputStream configStream = _context.getResources().openRawResource(R.raw.application_settings);

      // Parse the XML app settings to get the latest settings
      AppSettingsXmlParser.parseAppSettingsXml(configStream, values);
    } catch (Resources.NotFoundException e) {
      DpsLog.e(DpsLogCategory.SETTINGS, "Failed to find the application-settings.xml file", e);
    } catch (XmlPullParserException e) {
      DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
    } catch (IOException e) {
      DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
    }

    return values;
  }

  /**
   * Reads the bundled settings into a new map on each call. Leaf values are Strings.
   * "SupportedRenditions" holds a Collection<Dimension>. "Backdoor/PublicationIdChoices" holds a
   * Collection<Pair<String, String>>. A missing or malformed file is logged, not thrown, so the
   * result may be empty or hold only the entries read before the failure.
   */
  private static class AppSettingsXmlParser extends BaseXmlParser {
    /** Reads the application settings stream */
    public static void parseAppSettingsXml(InputStream inputStream, Map<String, Object> settings)
        throws XmlPullParserException, IOException {
      XmlPullParser parser = createParser(inputStream);
      // Moves to the first start tag, the document root, so the loop below starts on it.
      parser.nextTag();

      try {
        // Ends at the first END_TAG at this level. Children of "Settings" are handled in this same
        // loop because that tag is not consumed.
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_TAG; eventType =
            parser.next()) {
          // If we've hit a new tag start, process it
          if (parser.getEventType() == XmlPullParser.START_TAG) {
            String tagName = parser.getName();

            // Process tag based on it type
            if ("Settings".equals(tagName)) {
              // Do nothing for <settings>
            } else if ("Android".equals(tagName)) {
              // We're at the android section where all our parsable tags are, so process it
              processAndroidTag(parser, settings);
            } else {
              // Sections for other platforms are not read.
              skipTag(parser);
            }
          }
        }
      } finally {
        // Shutdown the InputStream and any associated threads
        if (inputStream != null) {
          // Close failures are ignored so they cannot replace the parse result or exception.
          try {
            inputStream.close();
          } catch (Exception e) {
            // Ignore
          }
        }
      }
    }

    private static void processAndroidTag(XmlPullParser parser, Map<String, Object> settings)
        throws XmlPullParserException, IOException {
      // Steps off the Android start tag. Otherwise processSubTag would read it as a child, and
      // every key would gain an "Android/" prefix.
      parser.next();
      // The tags below the android tag start with an empty path
      String subModifier = "";
      // With an empty prefix, direct children of Android are stored under their bare names, e.g.
      // "ProjectId".
      processSubTag(parser, settings, subModifier);
    }

    /**
     * Walk the Dom tree processing all the Android-specific settings, reading namespaced elements
     * and any standard elements. Any custom elements, such as SupportedRenditions MUST have a
     * processor added below.
     */
    private static void processSubTag(XmlPullParser parser, Map<String, Object> settings,
        String subModifier) throws XmlPullParserException, IOException {
      // Returns on the first END_TAG, which is the end of the enclosing element. That is how each
      // recursion level hands control back to its caller.
      for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_TAG; eventType =
          parser.next()) {
        // If we've hit a new tag start, process it
        if (parser.getEventType() == XmlPullParser.START_TAG) {
          String tagName = parser.getName();
          // Special processor for a SupportedRenditions tag e.g. <Rendition LongEdge="3000"
          // ShortEdge="1600"/>
          if (subModifier.startsWith("SupportedRenditions") && tagName.equals("Rendition")) {
            processRenditionTag(parser, settings);
          } else if (subModifier.startsWith("Backdoor/PublicationIdChoices")
              && tagName.equals("PublicationIdChoice")) {
            processPairChoiceTag(parser, settings, "Backdoor/PublicationIdChoices");
          }

          // Attempt to read all other tags as a generic string name value pair.
          String value = readXmlTextNoFail(parser).trim();

          // Records the marketplace by the child tag's name. For example,
          // <Marketplace><GooglePlay/></Marketplace> gives "Marketplace" = "GooglePlay". A later
          // matching tag overwrites an earlier one.
          if (subModifier.startsWith("Marketplace")
              && (tagName.equals("GooglePlay") || tagName.equals("Amazon") || tagName
                  .equals("Samsung"))) {
            settings.put("Marketplace", tagName);
          }

          if (!Strings.isNullOrEmpty(value)) {
            // A duplicate path overwrites the earlier value.
            settings.put(subModifier.concat(tagName), value);
          } else {
            // If the tag value was empty go deeper
            processSubTag(parser, settings, subModifier.concat(tagName + '/'));
          }
        }
      }
    }

    /**
     * Skips the rendition unless both attributes are present and parse as int. The list is created
     * on the first valid rendition, so the key is absent when there are none.
     */
    private static void processRenditionTag(XmlPullParser parser, Map<String, Object> settings) {
      // Pull out all the image quality select options for image rendition
      String strShortEdge = parser.getAttributeValue(null, "ShortEdge");
      String strLongEdge = parser.getAttributeValue(null, "LongEdge");

      if (strShortEdge != null && strLongEdge != null) {
        Integer shortEdge = Ints.tryParse(strShortEdge);
        Integer longEdge = Ints.tryParse(strLongEdge);

        if (shortEdge != null && longEdge != null) {
          @SuppressWarnings("unchecked")
          Collection<Dimension> supportedRenditions =
              (Collection<Dimension>) settings.get("SupportedRenditions");
          if (supportedRenditions == null) {
            supportedRenditions = new ArrayList<Dimension>();
            settings.put("SupportedRenditions", supportedRenditions);
          }
          try {
            // Dimension takes the long edge first.
            supportedRenditions.add(new Dimension(longEdge, shortEdge));
          } catch (IllegalArgumentException ex) {
            // Shouldn't happen
            DpsLog.e(DpsLogCategory.SETTINGS, ex);
          }
        }
      }
    }
    
    /**
     * Skips the choice if either attribute is missing. Choices keep document order.
     */
    private static void processPairChoiceTag(XmlPullParser parser, Map<String, Object> settings, String startTag) {
      String name = parser.getAttributeValue(null, "Name");
      String value = parser.getAttributeValue(null, "Value");
      
      if (name == null || value == null) {
        return;
      }

      @SuppressWarnings("unchecked")
      Collection<Pair<String, String>> pairChoices = (Collection<Pair<String, String>>) settings.get(startTag);
      if (pairChoices == null) {
        pairChoices = new ArrayList<Pair<String, String>>();
        settings.put(startTag, pairChoices);
      }
      
      try{
        pairChoices.add(new Pair<String, String>(name, value));
      }
      catch(IllegalArgumentException ex)
      {
        // shouldn't happen
        DpsLog.e(DpsLogCategory.SETTINGS, ex);
      }
    }
  }
}

/*
 * Reads the configuration service's XML reply into a map from endpoint name to text.
 * parseViewerRoles expects a root result element, skips apis and any unknown children, and merges
 * every endpoints block through parseEndpoints. XML pull errors are rethrown as IOException, so
 * callers deal with a single exception type.
 */
package com.cyviren.travelbrochures.configuration;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
class ConfigurationParser extends BaseXmlParser
{
    @Inject
    public ConfigurationParser()
    {
    }

    public Map<String, String> parseViewerRoles(InputStream stream) throws IOException
    {
        Map<String, String> endpoints = new HashMap<String, String>();
        try
        {

            XmlPullParser parser = createParser(stream);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "result");
            // The loop ends at result's END_TAG. This relies on skipTag and parseEndpoints leaving
            // the parser on each child's own end tag; otherwise that end tag would stop the loop
            // early.
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() == XmlPullParser.START_TAG)
                {
                    String tagName = parser.getName();
                    if (tagName.equals("apis"))
                    {
                        skipTag(parser);
                    }
                    else if (tagName.equals("endpoints"))
                    {
                        // putAll lets a later endpoints block override same-named entries from an
                        // earlier one.
                        endpoints.putAll(parseEndpoints(parser));
                    }
                    else
                    {
                        DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing viewer roles.", tagName);
                        skipTag(parser);
                    }
                }
            }
        }
        catch (XmlPullParserException ex)
        {
            throw new IOException(ex);
        }

        return endpoints;
    }

    private Map<String, String> parseEndpoints(XmlPullParser parser) throws XmlPullParserException, IOException {

        Map<String, String> endpoints = new HashMap<String, String>();
        parser.require(XmlPullParser.START_TAG, null, "endpoints");

        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
                String name = parser.getName();
                // Each child's tag name becomes the key. For example, <search>value</search>
                // yields "search" mapped to "value", and a repeated name keeps its last value.
                endpoints.put(name, readXmlTextNoFail(parser));
            }
        }
        return endpoints;
    }
}

/*
 * Fills the shared ConfigurationImpl and SessionImpl singletons from an XML resource each time the
 * activity is created, walking the document's start tags in order.
 */
package com.zalvovan.unity;

import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The SDK's Unity activity: it loads the SDK's settings, res/xml/nmconfiguration.xml, into
 * ConfigurationImpl and SessionImpl once the Unity player is created.
 */
public class NMGUnityPlayerActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Unity player is created first, so anything read during super.onCreate still sees
        // values set by an earlier run.
        super.onCreate(savedInstanceState);

        // getIdentifier returns 0 when no such resource exists; getXml then throws
        // Resources.NotFoundException, which the catch below does not cover.
        int id = getResources().getIdentifier("nmconfiguration", "xml", getPackageName());
        try (XmlResourceParser parser = getResources().getXml(id)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("nmconfiguration")) {
                    ConfigurationImpl.getInstance().setGameCode(parser.getAttributeValue(null, "gameCode"));
                } else if (parser.getName().equals("url")) {
                    // A later url element with the same key overwrites the earlier one, and a
                    // missing attribute is passed on as null.
                    SessionImpl.getInstance().setUrl(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "value"));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Read or parse errors become unchecked, so creation stops instead of running without
            // settings.
            throw new IllegalStateException("nmconfiguration.xml can't be read", e);
        }
    }
}

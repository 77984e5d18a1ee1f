/*
 * Builds the GameImage array for one level from an XML source. The source is a compiled xml
 * resource named xmlName when one exists, otherwise the file xmlName.xml in the directory given by
 * AppResourcesManager. A pull parser walks the events: each gameImage start tag decides whether
 * that entry belongs to the level and resets its fields. Text of the child tags is captured on
 * TEXT events and stored on their end tags, and the gameImage end tag adds the entry if its image
 * exists. inResources records which source is in use so existsImage can choose its check.
 */
package com.teltano.games.legacy.games;

import android.content.Context;
import android.util.Log;

import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * GameImageProvider which reads, depending on the level asked, a XML resource
 * or xml file that describes for every gameImage balise: title, description,
 * image, icon.
 */
public class GameImageProviderFromXML extends GameImageProvider {
    private static final String TAG = "GameImageProviderFromXM";

    /**
     * Shared state between getGameImages and existsImage; it is set on each call before any entry
     * is checked.
     */
    boolean inResources = false;
    @Override
    public GameImage[] getGameImages(Context context, int level, String xmlName) {
        // xmlName -> ressource ou fichier, en fonction de son existence dans les ressources
        Log.d(TAG, "getGameImages: " + xmlName);

        ArrayList<GameImage> GameImages = new ArrayList<>();

        // On parse le XML grâce aux balises définies.
        String levelString = Integer.toString(level);
        // Used only for the file source, so the finally block closes nothing when parsing a
        // resource.
        Reader xmlReader = null;
        try {
            // appel sans le flag du package et sans l'extension à préciser
            int xmlResId = context.getResources().getIdentifier(xmlName, "xml", context.getPackageName());

            XmlPullParser xmlPP;
            if(xmlResId != 0) {
                inResources = true;
                xmlPP = context.getResources().getXml(xmlResId);
            }
            else {
                inResources = false;
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xmlPP = factory.newPullParser();
                // The directory path and name are joined with no separator added, e.g. "/x/xml/" +
                // "quiz" + ".xml".
                File xmlFile = new File(AppResourcesManager.getAppResourcesManager().getPathXml()  + xmlName + ".xml");
                FileInputStream fileis = new FileInputStream(xmlFile);
                xmlReader = new InputStreamReader(fileis);
                xmlPP.setInput(xmlReader);
            }

            String text = null;
            String title = null;
            String icon = null;
            String image = null;
            String description = null;
            boolean show = true;
            // Starts true so child tags are stored even before the first gameImage tag has been
            // seen.
            boolean isLevelToGet = true;
            int eventType = xmlPP.getEventType();

            // Lecture du fichier xml par balises
            while (eventType != XmlPullParser.END_DOCUMENT) {

                String name = xmlPP.getName();

                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("gameImage")) {

                            // Lire l'attribut "inFreemium"
                            String showString = xmlPP.getAttributeValue(null, "inFreemium");
                            // A missing inFreemium attribute gives false; Boolean.valueOf is true
                            // only for "true", ignoring case.
                            show = (showString != null) ? Boolean.valueOf(showString) : false;

                            // Lire l'attribut "level"
                            String levelAttribute = xmlPP.getAttributeValue(null, "level");
                            // Every entry is selected when level 0 is asked, when there is no
                            // level attribute, or when the attribute is "0". Otherwise the attribute
                            // is read as a list of levels, so "1,3" is selected for levels 1 and 3.
                            isLevelToGet = (level == 0 || levelAttribute == null || levelAttribute.equals("0") || containsLevel(levelAttribute, levelString));

                            // Only a selected entry clears the previous entry's values; a skipped
                            // entry stores nothing, because its end tags are ignored.
                            if (isLevelToGet) {
                                title = null;
                                icon = null;
                                image = null;
                                description = null;
                            }
                        }
                        break;

                    case XmlPullParser.TEXT:
                        text = xmlPP.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // For an entry outside the level every end tag is skipped, including
                        // gameImage, so nothing is added and no fields change.
                        if (!isLevelToGet) {
                            break;
                        }

                        if (name.equalsIgnoreCase("gameImage")) {
                            if(image != null && existsImage(image)) {
                                // The requested level is stored, not the entry's level attribute,
                                // so asking for level 0 tags every image with 0.
                                GameImages.add(new GameImage(level, icon, image, title, description, show));
                            }
                            else
                                Log.d(TAG, "Image, not found: "  + image);
                        } else if (name.equalsIgnoreCase("title")) {
                            Log.d("Test Provider", "getGameImages: "+ text );
                            title = text;
                        } else if (name.equalsIgnoreCase("image")) {
                            image = text;
                        }
                        else if (name.equalsIgnoreCase("icon")) {
                            icon = text;
                        }
                        else if (name.equalsIgnoreCase("description")) {
                            description = text;
                        }
                        // Cleared at each end tag so one element's text is not carried over to the
                        // next element.
                        text = null;
                        break;
                }
                eventType = xmlPP.next();
            }
        } catch(Exception e) {
        } finally {
            if (xmlReader != null) {
                try {
                    xmlReader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // An empty result gives null, not an empty array; entries added before a parse failure are
        // still returned.
        if(GameImages.size() == 0) {
            return null;
        }
        GameImage[] result = new GameImage[GameImages.size()];
        int i=0;
        for(GameImage image : GameImages) {
            result[i] = image;
            i++;
        }
        return result;
    }

    /**
     * Splits on runs of characters other than digits and '-', so "1, 3" gives "1" and "3".
     * Matching is exact string equality, so "03" does not match level 3.
     */
    private static boolean containsLevel(String levelAttribute, String levelString) {
        for (String part : levelAttribute.split("[^-0-9]+")) {
            if (part.equals(levelString)) {
                return true;
            }
        }
        return false;
    }

    private boolean existsImage(String imageFilename) {
        if(imageFilename != null && !imageFilename.trim().isEmpty()) {
            // File source: existence is checked through Tools.fileExists. Resource source: any
            // non-blank name is accepted without a check.
            if(!inResources) {
                boolean res = Tools.fileExists(2, imageFilename);
                if(!res) {
                    Log.d(TAG, "existsImage: fichier non trouvé - " + imageFilename);
                }
                return res;
            }
            else {
                return true;
            }
        } else {
            Log.d(TAG, "existsImage: " + "null or empty image path");
            return false;
        }
    }
}

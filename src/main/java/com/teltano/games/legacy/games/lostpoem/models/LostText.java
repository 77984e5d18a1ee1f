package com.teltano.games.legacy.games.lostpoem.models;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.tools.Tools;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A poem of LOST_POEM, read from the poem XML (a packaged xml resource named after the lower-cased
 * XML name, otherwise &lt;getPathXml()&gt;/&lt;name&gt;.xml):
 * <pre>
 * &lt;lostPoems&gt;
 *   &lt;poem id="..." level="1,2" title="..." author="..."&gt;
 *     &lt;line&gt;Maître Corbeau, sur un arbre [perché],&lt;/line&gt; ...
 *   &lt;/poem&gt;
 * &lt;/lostPoems&gt;
 * </pre>
 * Words between brackets are the words that can go missing; how many do depends on the level.
 */
public class LostText {

    private static final Pattern MISSING_WORD = Pattern.compile("\\[([^\\]]+)\\]");

    private static String color = "2E7D32";
    private static String xmlName = "lostPoemes";
    private static final List<LostText> texts = new ArrayList<>();
    private static LostText selectedText;

    private final String id;
    private final String title;
    private final String author;
    private final ArrayList<String> lines;
    /** The words to put back, in the order of the text. */
    private final ArrayList<String> missingWords = new ArrayList<>();
    /** For each bracketed word of the text, in order: whether it is missing in this game. */
    private final ArrayList<Boolean> missingFlags = new ArrayList<>();

    public LostText(String id, String title, String author, ArrayList<String> lines) {
        this.id = id;
        this.title = title;
        this.author = author;
        this.lines = lines;
    }

    /** Colour (RGB hex, without '#') of the words put back. */
    public static void setColor(String hex) {
        StringBuilder sb = new StringBuilder(hex == null ? "" : hex);
        while (sb.length() < 6) sb.insert(0, '0');
        color = sb.toString();
    }

    public static String getColor() {
        return color;
    }

    /** Reads the poems of that level (a poem without level, or with level 0, is for every level). */
    public static void getTextsFromXml(Context context, String name, int level) throws XmlPullParserException {
        xmlName = name;
        texts.clear();
        for (LostText text : parse(context, name)) {
            if (text.levels == null || text.levels.isEmpty() || text.levels.equals("0")
                    || level == 0 || text.levels.contains(Integer.toString(level))) {
                texts.add(text);
            }
        }
    }

    public static List<LostText> getTexts() {
        return texts;
    }

    /**
     * Loads the selected poem again from the XML and chooses its missing words for the current
     * level.
     */
    public static void setSelectedText(Context context, LostText text) throws XmlPullParserException {
        LostText found = null;
        for (LostText t : parse(context, xmlName)) {
            if (t.id.equals(text.id)) found = t;
        }
        if (found == null) throw new XmlPullParserException("Poem " + text.id + " not found");

        int nbMissing = Tools.intResourceArray(context, R.string.lost_poem_nb_missing_words)[Game.currentGame.level - 1];
        ArrayList<Integer> indexes = new ArrayList<>();
        ArrayList<String> candidates = found.getCandidateWords();
        for (int i = 0; i < candidates.size(); i++) indexes.add(i);
        Collections.shuffle(indexes);
        List<Integer> chosen = indexes.subList(0, Math.min(nbMissing, indexes.size()));
        for (int i = 0; i < candidates.size(); i++) {
            boolean missing = chosen.contains(i);
            found.missingFlags.add(missing);
            if (missing) found.missingWords.add(candidates.get(i));
        }
        selectedText = found;
    }

    public static LostText getSelectedText() {
        return selectedText;
    }

    // level attribute of the poem, as read
    private String levels;

    private static ArrayList<LostText> parse(Context context, String name) throws XmlPullParserException {
        ArrayList<LostText> result = new ArrayList<>();
        XmlPullParser parser;
        InputStreamReader reader = null;
        XmlResourceParser resParser = null;
        int resId = context.getResources().getIdentifier(name.toLowerCase(Locale.ROOT), "xml", context.getPackageName());
        try {
            if (resId != 0) {
                resParser = context.getResources().getXml(resId);
                parser = resParser;
            } else {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                parser = factory.newPullParser();
                File file = new File(AppResourcesManager.getAppResourcesManager(context).getPathXml() + name + ".xml");
                reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                parser.setInput(reader);
            }

            String id = null, title = null, author = null, levels = null;
            ArrayList<String> lines = null;
            StringBuilder lineText = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("poem".equals(parser.getName())) {
                        id = parser.getAttributeValue(null, "id");
                        title = parser.getAttributeValue(null, "title");
                        author = parser.getAttributeValue(null, "author");
                        levels = parser.getAttributeValue(null, "level");
                        lines = new ArrayList<>();
                    } else if ("line".equals(parser.getName())) {
                        lineText = new StringBuilder();
                    }
                } else if (event == XmlPullParser.TEXT && lineText != null) {
                    lineText.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    if ("line".equals(parser.getName()) && lines != null && lineText != null) {
                        lines.add(lineText.toString().trim());
                        lineText = null;
                    } else if ("poem".equals(parser.getName()) && lines != null) {
                        LostText text = new LostText(id != null ? id : title, title, author, lines);
                        text.levels = levels;
                        result.add(text);
                        lines = null;
                    }
                }
                event = parser.next();
            }
        } catch (IOException e) {
            throw new XmlPullParserException("Cannot read " + name + ": " + e.getMessage());
        } finally {
            if (resParser != null) {
                resParser.close();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    /** The lines of the poem, with the words that can go missing between brackets. */
    public List<String> getLines() {
        return lines;
    }

    /** The first line, without brackets. */
    public String getFirstLine() {
        return lines.isEmpty() ? "" : lines.get(0).replace("[", "").replace("]", "");
    }

    /** Every bracketed word of the text, in order. */
    public ArrayList<String> getCandidateWords() {
        ArrayList<String> words = new ArrayList<>();
        for (String line : lines) {
            Matcher m = MISSING_WORD.matcher(line);
            while (m.find()) words.add(m.group(1));
        }
        return words;
    }

    public ArrayList<String> getMissingWords() {
        return missingWords;
    }

    /** Whether the n-th bracketed word of the text is missing in this game. */
    public boolean isMissing(int bracketIndex) {
        return bracketIndex < missingFlags.size() && missingFlags.get(bracketIndex);
    }
}

/*
 * Parses each XML stream once and closes it. context.xml gives the property map, splitters.xml one
 * alternation of sentence ends, and substitutions.xml an ordered map of rewrite patterns. The AIML
 * files are read last, and their categories are added in file order, so a later duplicate pattern
 * wins. The arguments of parse must come in this order.
 */
package net.garrimex.core.util.elva.parser;

import net.garrimex.core.util.elva.ElvaBot;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Builds an {@link ElvaBot} from its data: context.xml ({@code <set name value/>}: the bot's
 * properties), splitters.xml ({@code <splitter value/>}: sentence ends), substitutions.xml
 * ({@code <substitute find replace/>}: whole-word, case-blind input rewrites) and the AIML files
 * ({@code <category><pattern/><template/></category>}).
 */
public class BotParser {

    private final String name;
    private final String folder;

    public BotParser(String name, String folder) {
        this.name = name;
        this.folder = folder;
    }

    public ElvaBot parse(InputStream context, InputStream splitters, InputStream substitutions,
                         InputStream[] aimlFiles) throws Exception {
        Map<String, String> properties = new HashMap<>();
        for (Element set : elements(context, "set")) {
            properties.put(set.getAttribute("name"), set.getAttribute("value"));
        }
        // A non-empty constructor name overrides any "name" set in context.xml; null or "" keeps
        // the file's value.
        if (name != null && !name.isEmpty()) {
            properties.put("name", name);
        }
        // folder always replaces any "folder" set in context.xml.
        properties.put("folder", folder);

        List<String> ends = new ArrayList<>();
        for (Element splitter : elements(splitters, "splitter")) {
            // Quoting makes ends such as "." or "?" match literally rather than as regex symbols.
            ends.add(Pattern.quote(splitter.getAttribute("value")));
        }
        // "$^" never matches inside non-empty text, so without splitters each input stays one
        // sentence. Two ends, "." and "?", become \Q.\E|\Q?\E.
        Pattern splitter = Pattern.compile(ends.isEmpty() ? "$^" : String.join("|", ends));

        // Insertion order is kept, so rewrites apply in file order and each one sees the output of
        // the earlier ones.
        Map<Pattern, String> rewrites = new LinkedHashMap<>();
        for (Element substitute : elements(substitutions, "substitute")) {
            // The lookarounds forbid a letter or digit on either side of the match. With find "u"
            // and replace "you", "Can U go" becomes "Can you go" but "but" is left as it is.
            rewrites.put(Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(substitute.getAttribute("find"))
                    + "(?![\\p{L}\\p{N}])", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE),
                    substitute.getAttribute("replace"));
        }

        ElvaBot bot = new ElvaBot(properties, rewrites, splitter);
        for (InputStream aiml : aimlFiles) {
            for (Element category : elements(aiml, "category")) {
                // Only the first pattern and the first template of a category are used, and a
                // category missing either one is skipped.
                Element pattern = (Element) category.getElementsByTagName("pattern").item(0);
                Element template = (Element) category.getElementsByTagName("template").item(0);
                if (pattern != null && template != null) {
                    // The pattern is flattened to text, while the template element is kept whole
                    // so that its bot tags can be rendered later.
                    bot.addCategory(pattern.getTextContent(), template);
                }
            }
        }
        return bot;
    }

    private static List<Element> elements(InputStream in, String tag) throws Exception {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList nodes = document.getElementsByTagName(tag);
            List<Element> list = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                list.add((Element) nodes.item(i));
            }
            return list;
        } finally {
            // The stream is closed even when parsing fails, so callers never close the streams
            // they pass in.
            in.close();
        }
    }
}

package net.garrimex.core.util.elva;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The local AIML-style bot. Input is normalised (substitutions, then split into sentences at the
 * splitters, upper-cased, punctuation dropped), and each sentence is matched against the category
 * patterns word by word: "_" is tried before an exact word, and "*" after it; both take one or
 * more words. The reply is the rendered template of the last sentence, "" when nothing matches.
 */
public class ElvaBot {

    private final Map<String, String> properties;
    private final Map<Pattern, String> substitutions;
    private final Pattern splitter;
    private final Branch root = new Branch();
    private final Session session = new Session();

    public ElvaBot(Map<String, String> properties, Map<Pattern, String> substitutions, Pattern splitter) {
        this.properties = properties;
        this.substitutions = substitutions;
        this.splitter = splitter;
    }

    public Session getSession() {
        return session;
    }

    /** Adds a category; a later category with the same pattern replaces an earlier one. */
    public void addCategory(String pattern, Element template) {
        Branch branch = root;
        for (String word : normalise(pattern)) {
            Branch next = branch.children.get(word);
            if (next == null) {
                next = new Branch();
                branch.children.put(word, next);
            }
            branch = next;
        }
        branch.template = template;
    }

    public String respond(String input) {
        String text = input == null ? "" : input;
        for (Map.Entry<Pattern, String> substitution : substitutions.entrySet()) {
            text = substitution.getKey().matcher(text).replaceAll(Matcher.quoteReplacement(substitution.getValue()));
        }
        String reply = "";
        for (String sentence : splitter.split(text)) {
            String[] words = normalise(sentence.replaceAll("[_*]", " "));
            if (words.length == 0) {
                continue;
            }
            Branch match = match(root, words, 0);
            reply = match == null ? "" : render(match.template).trim();
            session.record(sentence.trim(), reply);
        }
        return reply;
    }

    private static String[] normalise(String text) {
        String plain = text.toUpperCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}_*]+", " ").trim();
        return plain.isEmpty() ? new String[0] : plain.split(" ");
    }

    private Branch match(Branch branch, String[] words, int index) {
        if (index == words.length) {
            return branch.template == null ? null : branch;
        }
        Branch found = matchWildcard(branch.children.get("_"), words, index);
        if (found == null) {
            Branch exact = branch.children.get(words[index]);
            found = exact == null ? null : match(exact, words, index + 1);
        }
        return found != null ? found : matchWildcard(branch.children.get("*"), words, index);
    }

    private Branch matchWildcard(Branch wildcard, String[] words, int index) {
        for (int end = index + 1; wildcard != null && end <= words.length; end++) {
            Branch found = match(wildcard, words, end);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Template text, with {@code <bot name=".."/>} filled in from the bot's properties. */
    private String render(Element template) {
        StringBuilder out = new StringBuilder();
        for (Node node = template.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                out.append(node.getNodeValue());
            } else if (node instanceof Element && "bot".equals(((Element) node).getTagName())) {
                String value = properties.get(((Element) node).getAttribute("name"));
                out.append(value == null ? "" : value);
            }
        }
        return out.toString();
    }

    private static class Branch {
        final Map<String, Branch> children = new HashMap<>();
        Element template;
    }
}

/*
 * Stand-in for the support server's content store: the FAQ catalogue, operation content, bot
 * answers and evaluation tags, read from stubs/server/data.json (file system, else class path).
 */
package server;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SupportData {
    private static final Set<String> STOP_WORDS = new HashSet<>(Arrays.asList(
            "how", "what", "why", "when", "where", "who", "the", "and", "for", "can", "does", "did",
            "not", "you", "your", "are", "with", "this", "that", "have", "get", "but", "was", "there"));

    final JSONObject root;

    SupportData() {
        try {
            File file = new File("stubs/server/data.json");
            byte[] bytes;
            if (file.exists()) {
                bytes = Files.readAllBytes(file.toPath());
            } else {
                try (InputStream in = SupportData.class.getResourceAsStream("/server/data.json")) {
                    bytes = in.readAllBytes();
                }
            }
            root = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/data.json not readable", e);
        }
    }

    String text(String key) {
        return root.optString(key);
    }

    JSONArray faqList() {
        return root.optJSONArray("faqlist");
    }

    /** The FAQ whose main, display or content id is the given id, or null. */
    JSONObject findFaq(String id) {
        JSONArray sections = faqList();
        for (int i = 0; i < sections.length(); i++) {
            JSONArray faqs = sections.optJSONObject(i).optJSONArray("faqs");
            for (int j = 0; j < faqs.length(); j++) {
                JSONObject faq = faqs.optJSONObject(j);
                if (id.equals(faq.optString("kmMainid")) || id.equals(faq.optString("faqId"))
                        || id.equals(faq.optString("kmContentId"))) {
                    return faq;
                }
            }
        }
        return null;
    }

    /** The FAQ page: one article (id/faqid), or the questions of a section or sub-section. */
    String page(String faqId, String sectionId, String base) {
        StringBuilder html = new StringBuilder("<html><body>");
        JSONObject faq = faqId == null ? null : findFaq(faqId);
        if (faq != null) {
            html.append("<h2>").append(faq.optString("question")).append("</h2>").append(faq.optString("content"));
        } else if (sectionId != null) {
            JSONArray sections = faqList();
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.optJSONObject(i);
                if (!sectionId.equals(section.optString("sectionId")) && !sectionId.equals(section.optString("sectionBId"))) {
                    continue;
                }
                html.append("<h2>").append(section.optString("sectionName")).append("</h2><ul>");
                JSONArray faqs = section.optJSONArray("faqs");
                for (int j = 0; j < faqs.length(); j++) {
                    html.append("<li><a href=\"").append(base).append("?id=").append(faqs.optJSONObject(j).optString("faqId"))
                            .append("\">").append(faqs.optJSONObject(j).optString("question")).append("</a></li>");
                }
                html.append("</ul>");
            }
        }
        return html.length() > 12 ? html.append("</body></html>").toString() : null;
    }

    /** Bot reply in the format ElvaReplies.getMqttReply reads: a topic reply, a FAQ card, or a wildcard answer. */
    JSONObject botReply(String question, String pageUrl) throws JSONException {
        Set<String> words = words(question);
        JSONObject reply = new JSONObject().put("timeMillis", System.currentTimeMillis()).put("question", question);
        JSONArray replies = root.optJSONArray("replies");
        for (int i = 0; i < replies.length(); i++) {
            JSONObject topic = replies.optJSONObject(i);
            JSONArray keywords = topic.optJSONArray("keywords");
            for (int k = 0; k < keywords.length(); k++) {
                if (words.contains(keywords.optString(k))) {
                    return reply.put("msg", topic.optString("msg")).put("tags", topic.optJSONArray("tags"));
                }
            }
        }
        JSONObject best = null;
        int bestScore = 0;
        JSONArray sections = faqList();
        for (int i = 0; i < sections.length(); i++) {
            JSONArray faqs = sections.optJSONObject(i).optJSONArray("faqs");
            for (int j = 0; j < faqs.length(); j++) {
                JSONObject faq = faqs.optJSONObject(j);
                Set<String> faqWords = words(faq.optString("question") + " " + faq.optString("keyWords"));
                faqWords.retainAll(words);
                if (faqWords.size() > bestScore) {
                    bestScore = faqWords.size();
                    best = faq;
                }
            }
        }
        if (best != null) {
            return reply.put("msg", best.optString("question"))
                    .put("url", new JSONObject().put("title", best.optString("question"))
                            .put("content", pageUrl + "?id=" + best.optString("faqId")))
                    .put("alicekm", new JSONObject().put("type", "faq").put("id", best.optString("kmMainid")));
        }
        JSONArray actions = new JSONArray();
        for (int i = 0; i < sections.length() && actions.length() < 3; i++) {
            String title = sections.optJSONObject(i).optJSONArray("faqs").optJSONObject(0).optString("question");
            actions.put(new JSONObject().put("action", title).put("reply", title));
        }
        return reply.put("msg", text("noMatch")).put("actions", actions)
                .put("alicekm", new JSONObject().put("type", "wildcard"));
    }

    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (word.length() > 2 && !STOP_WORDS.contains(word)) {
                words.add(word);
            }
        }
        return words;
    }
}

/*
 * Produces chat reply objects (MediaDetail) from two sources: the local pattern-matching bot and
 * JSON reply strings passed in. initBot must run first. It installs the bot files, parses them
 * into the static bot and gives the session an output stream; until that succeeds, getLocalReply
 * marks every reply unanswered and reports an error. getLocalReply asks the bot and reads its
 * nested JSON into the reply, then prepareRawResponse writes the reply back as flat JSON in the
 * shape getMqttReply reads. getMqttReply parses that flat JSON directly, and for some replies it
 * also records a time event or advances TagOrder.
 */
package net.garrimex.ui.dialog2;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import net.garrimex.logging.ErrorReporter;
import net.garrimex.mvp.network.json.JsonUtils;
import net.garrimex.api.AppConfig;
import net.garrimex.core.util.elva.ElvaBot;
import net.garrimex.core.util.elva.output.ResponseFormatter;
import net.garrimex.core.util.elva.parser.BotParser;
import net.garrimex.core.util.elva.resource.ResourceLoader;
import net.garrimex.model2.ChoiceItem;
import net.garrimex.model2.KeyValue;
import net.garrimex.model2.LinkInfo;
import net.garrimex.model2.MediaDetail;
import net.garrimex.model2.MediaItem;
import net.garrimex.setup.BotInstaller;
import net.garrimex.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds bot reply messages, either from the local bot or from received JSON replies.
 */
public class ElvaReplies {

    /**
     * Set only by initBot and shared by every static call. It stays null until a parse succeeds,
     * and a later initBot that fails keeps the previous value.
     */
    private static ElvaBot bot;

    /**
     * Asks the local bot with the fixed input DEFAULTWELCOMETEXT, so the welcome is unanswered
     * whenever the bot is not ready.
     */
    public static MediaDetail getWelcomeReply() {
        return getLocalReply("DEFAULTWELCOMETEXT");
    }

    /**
     * The unanswered flag marks a reply with no usable answer. It is set when the bot is not ready,
     * msgs is empty, msg is empty or "null", the match is a wildcard, or any exception occurs.
     * Unanswered replies get an empty raw JSON; the others get the rebuilt JSON.
     */
    public static MediaDetail getLocalReply(String question) {
        MediaDetail reply = new MediaDetail();
        reply.setQuestion(question);
        if (!isBotReady()) {
            reply.setUnanswered(true);
        } else {
            try {
                // The bot's answer is converted to JSON, and its msgs member, a string, is parsed
                // again as an object. When msgs is absent, optString gives an empty string, which
                // org.json rejects, so the catch below marks the reply unanswered.
                JSONObject jsonObject = new JSONObject(ResponseFormatter.toJson(bot.respond(question)).optString("msgs"));
                // An empty object only sets the flag; the checks below still run but find no keys.
                if (jsonObject.length() == 0) {
                    reply.setUnanswered(true);
                }
                if (jsonObject.has("msg")) {
                    String msgMeta = jsonObject.optString("msg");
                    if (TextUtils.isEmpty(msgMeta) || "null".equals(msgMeta)) {
                        reply.setUnanswered(true);
                    } else {
                        reply.setMessage(msgMeta);
                    }
                }
                if (jsonObject.has("actions")) {
                    // The local bot nests actions as actions.action[], each element holding an
                    // action object with a reply. Only non-empty replies are kept, so
                    // {"action":{"reply":""}} adds nothing.
                    ArrayList<String> tagNames = new ArrayList<>();
                    JSONObject actionsObj = JsonUtils.getJsonObject(jsonObject, "actions");
                    JSONArray actionsArray = JsonUtils.getJsonArray(actionsObj, "action");
                    for (int i = 0; i < actionsArray.length(); i++) {
                        JSONObject action = actionsArray.getJSONObject(i);
                        JSONObject actionObj = JsonUtils.getJsonObject(action, "action");
                        if (!TextUtils.isEmpty(actionObj.optString("reply"))) {
                            tagNames.add(actionObj.optString("reply"));
                        }
                    }
                    reply.setActions(tagNames);
                }

                // url maps title and content to a KeyValue used as the FAQ link; url2 below maps
                // title, formurl and type to a LinkInfo used as the form link.
                if (jsonObject.has("url")) {
                    JSONObject urlObj = JsonUtils.getJsonObject(jsonObject, "url");
                    String urlTitle = urlObj.optString("title");
                    String urlForm = urlObj.optString("content");
                    reply.setFaqLink(new KeyValue(urlTitle, urlForm));
                }

                if (jsonObject.has("url2")) {
                    JSONObject url2Obj = JsonUtils.getJsonObject(jsonObject, "url2");
                    String title = url2Obj.optString("title");
                    String formUrl = url2Obj.optString("formurl");
                    String type = url2Obj.optString("type");
                    reply.setFormLink(new LinkInfo(title, formUrl, type));
                }
                if (jsonObject.has("tags")) {
                    // Tags are nested as tags.tag[], each element holding a tag object. Elements
                    // without that object, or with an empty name, are skipped, and a missing id
                    // becomes 0 through optInt.
                    ArrayList<ChoiceItem> choiceItems = new ArrayList<>();
                    JSONObject tagsObj = JsonUtils.getJsonObject(jsonObject, "tags");
                    JSONArray tagsArray = JsonUtils.getJsonArray(tagsObj, "tag");
                    for (int i = 0; i < tagsArray.length(); i++) {
                        JSONObject tagObj = tagsArray.getJSONObject(i);
                        if (tagObj.has("tag")) {
                            JSONObject tag = JsonUtils.getJsonObject(tagObj, "tag");
                            if (!TextUtils.isEmpty(tag.optString("name"))) {
                                choiceItems.add(new ChoiceItem(tag.optInt("id"), tag.optString("name")));
                            }
                        }
                    }
                    reply.setTags(choiceItems);
                }
                if (jsonObject.has("alicekm")) {
                    // Only the type field is read; a wildcard match keeps any message and parts
                    // already set, but the reply still counts as unanswered.
                    JSONObject aliceObj = JsonUtils.getJsonObject(jsonObject, "alicekm");
                    if (TextUtils.equals("wildcard", aliceObj.optString("type"))) {
                        reply.setUnanswered(true);
                    }
                }
            } catch (Exception e) {
                // Parts set before the failure stay on the reply, but the unanswered flag makes
                // prepareRawResponse blank the raw JSON.
                reply.setUnanswered(true);
                Logger.log("ElvaBot getLocalReply() Exception -> " + e.toString());
                ErrorReporter.report("ElvaBot getLocalReply exception", e);
            }
        }
        // Runs for every outcome, including a bot that is not ready, so the flag decides between
        // empty and rebuilt JSON.
        prepareRawResponse(reply);
        return reply;
    }

    /**
     * @param isSectionOrString when empty, the raw JSON is kept.
     */
    public static MediaItem getMqttReply(String jsonStr, boolean... isSectionOrString) {
        MediaDetail mediaDetail = new MediaDetail();
        // Only the number of extra flags matters, not their values: getMqttReply(s) stores s as
        // raw JSON, while getMqttReply(s, false) and getMqttReply(s, true) do not. The MediaDetail
        // is returned typed as MediaItem.
        if (isSectionOrString.length == 0) {
            mediaDetail.setRawJson(jsonStr);
        }
        // Any exception, such as invalid JSON or a timeMillis that is not a number, stops parsing
        // at that point; fields already set stay, and the partly filled object is still returned.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Read before the other fields, so the time event sent below for a url2 reply carries
            // this timestamp.
            if (jsonObject.has("timeMillis")) {
                mediaDetail.setTimestamp(jsonObject.getLong("timeMillis"));
            }
            if (jsonObject.has("msg")) {
                mediaDetail.setMessage(jsonObject.optString("msg"));
            }
            // Only the presence of isSimilarMatch counts: {"isSimilarMatch":false} still sets it
            // to true.
            mediaDetail.setSimilarMatch(jsonObject.has("isSimilarMatch"));
            // A missing question becomes an empty string.
            mediaDetail.setQuestion(jsonObject.optString("question"));

            if (jsonObject.has("actions")) {
                // Unlike the local path, actions here is a flat array, and every element adds its
                // reply, an empty string included.
                ArrayList<String> tagNames = new ArrayList<>();
                JSONArray actionsArray = JsonUtils.getJsonArray(jsonObject, "actions");
                for (int i = 0; i < actionsArray.length(); i++) {
                    JSONObject action = actionsArray.getJSONObject(i);
                    tagNames.add(action.optString("reply"));
                }
                mediaDetail.setActions(tagNames);
            }

            if (jsonObject.has("url")) {
                JSONObject urlObj = JsonUtils.getJsonObject(jsonObject, "url");
                String urlTitle = urlObj.optString("title");
                String urlForm = urlObj.optString("content");
                mediaDetail.setFaqLink(new KeyValue(urlTitle, urlForm));
            }
            if (jsonObject.has("url2")) {
                JSONObject url2Obj = JsonUtils.getJsonObject(jsonObject, "url2");
                String title = url2Obj.optString("title");
                String formUrl = url2Obj.optString("formurl");
                String type = url2Obj.optString("type");
                mediaDetail.setFormLink(new LinkInfo(title, formUrl, type));
                // Reported with type 1 whenever a form link is present.
                ActionTracker.reportTimeEvent(mediaDetail.getTimestamp(), 1);
            }
            if (jsonObject.has("tags")) {
                ArrayList<ChoiceItem> choiceItems = new ArrayList<>();
                // Accepts either {"tag":{"id":..,"name":..}} or a flat {"id":..,"name":..};
                // elements with neither shape are skipped, and names are not checked for emptiness
                // here.
                JSONArray tagsArray = JsonUtils.getJsonArray(jsonObject, "tags");
                for (int i = 0; i < tagsArray.length(); i++) {
                    JSONObject tagObj = tagsArray.getJSONObject(i);
                    if (tagObj.has("tag")) {
                        JSONObject tag = JsonUtils.getJsonObject(tagObj, "tag");
                        choiceItems.add(new ChoiceItem(tag.optInt("id"), tag.optString("name")));
                    } else if (tagObj.has("id") && tagObj.has("name")) {
                        choiceItems.add(new ChoiceItem(tagObj.optInt("id"), tagObj.optString("name")));
                    }
                }
                mediaDetail.setTags(choiceItems);
            }
            if (jsonObject.has("template")) {
                mediaDetail.setTemplate(jsonObject.optString("template"));
            }
            if (jsonObject.has("alicekm")) {
                JSONObject aliceObj = JsonUtils.getJsonObject(jsonObject, "alicekm");
                String type = aliceObj.optString("type");
                // type is an empty string when missing, so the switch never receives null; types
                // other than faq and wildcard leave the reply as parsed.
                switch (type) {
                    case "faq":
                        mediaDetail.setType(5);
                        mediaDetail.setStatus(100);
                        mediaDetail.setFaqId(aliceObj.optString("id"));
                        TagOrder.advance("5");
                        resetReply(mediaDetail);
                        break;
                    case "wildcard":
                        mediaDetail.setUnanswered(true);
                        TagOrder.advance("3");
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report("ElvaBot getMqttReply exception", e);
        }

        return mediaDetail;
    }

    public static void initBot(Context context) {
        // Runs BotInstaller.install before the parse. The parse reads context.xml, splitters.xml
        // and substitutions.xml under bot/ in the app's files directory, plus every file whose
        // name ends in .aiml under AIML/ and the configured folder.
        BotInstaller.install(context);
        try {
            String filesDir = context.getFilesDir().getAbsolutePath();
            ResourceLoader resourceLoader = new ResourceLoader();
            bot = new BotParser(AppConfig.botName, AppConfig.aimlFolder).parse(new FileInputStream(filesDir + "/bot/context.xml"),
                    new FileInputStream(filesDir + "/bot/splitters.xml"), new FileInputStream(filesDir + "/bot/substitutions.xml"),
                    resourceLoader.load(filesDir + "/AIML/" + AppConfig.aimlFolder, ".*\\.aiml"));
            // Bot output is written to an in-memory stream
            if (bot != null) {
                bot.getSession().setOutputStream(new ByteArrayOutputStream());
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, leaving bot as it was; getLocalReply then
            // finds a null bot through isBotReady.
            e.printStackTrace();
        }
    }

    /**
     * Reports an error on every call made while bot is null, so each local reply requested before
     * initBot succeeds produces one report.
     */
    private static boolean isBotReady() {
        boolean isBotReady = bot != null;
        if (!isBotReady) {
            ErrorReporter.report("isElvaPrepared", new UnknownError("sBotInstance == null"));
        }
        return isBotReady;
    }

    /**
     * Writes an answered reply back out in the JSON shape getMqttReply reads and stores it as
     * the raw JSON. Each part is written only when its flag is set: actions as actions,
     * FAQ link as url, form link as url2, tags as tags.
     */
    private static MediaDetail prepareRawResponse(MediaDetail reply) {
        if (reply.isUnanswered()) {
            reply.setRawJson("");
        } else {
            // A null question or message is left out, because org.json's put removes a key whose
            // value is null.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("timeMillis", reply.getTimestamp());
                jsonObject.put("question", reply.getQuestion());
                jsonObject.put("msg", reply.getMessage());
                if (reply.isActionsLoaded()) {
                    JSONArray actionsArray = new JSONArray();
                    List<String> tagNames = reply.getActions();
                    for (String tagName : tagNames) {
                        JSONObject action = new JSONObject();
                        // Each name goes into both action and reply, so getMqttReply, which reads
                        // reply, gets the same list back. Example: ["Yes"] becomes
                        // [{"action":"Yes","reply":"Yes"}].
                        action.put("action", tagName);
                        action.put("reply", tagName);
                        actionsArray.put(action);
                    }
                    jsonObject.put("actions", actionsArray);
                }
                if (reply.isFaqLinkLoaded()) {
                    JSONObject urlObj = new JSONObject();
                    urlObj.put("title", reply.getFaqLink().getTitle());
                    urlObj.put("content", reply.getFaqLink().getUrl());
                    jsonObject.put("url", urlObj);
                }
                if (reply.isFormLinkLoaded()) {
                    JSONObject url2Obj = new JSONObject();
                    url2Obj.put("title", reply.getFormLink().getTitle());
                    url2Obj.put("formurl", reply.getFormLink().getUrl());
                    url2Obj.put("type", reply.getFormLink().getType());
                    jsonObject.put("url2", url2Obj);
                }
                if (reply.isTagsLoaded()) {
                    JSONArray tagsArray = new JSONArray();
                    List<ChoiceItem> faqs = reply.getTags();
                    for (ChoiceItem faq : faqs) {
                        // Tags are written flat, which is the second shape getMqttReply accepts.
                        JSONObject tag = new JSONObject();
                        tag.put("id", faq.getId());
                        tag.put("name", faq.getName());
                        tagsArray.put(tag);
                    }
                    jsonObject.put("tags", tagsArray);
                }
                reply.setRawJson(jsonObject.toString());
            } catch (JSONException e) {
                // On a JSON error the raw JSON is left as it was.
                e.printStackTrace();
                ErrorReporter.report("ElvaBot prepareRawResponseForMsg exception", e);
            }
        }
        // Returns the same object it was given.
        return reply;
    }

    private static void resetReply(MediaDetail reply) {
    }
}

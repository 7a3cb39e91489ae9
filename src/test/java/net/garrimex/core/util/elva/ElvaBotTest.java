/*
 * Tests the local chat bot on its shipped data: setUp installs the bot files under the app's files
 * directory, parses the context, splitter and substitution XML together with the AIML files found
 * there, and sends the session's output to an in-memory transcript. Each question goes through
 * bot.respond and ResponseFormatter.toJson, and the msgs string in that result is parsed again,
 * which the reply helper wraps. The transcript lets the tests see, for each sentence, the input
 * line the bot matched followed by its JSON answer.
 */
package net.garrimex.core.util.elva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.garrimex.core.util.elva.output.ResponseFormatter;
import net.garrimex.core.util.elva.parser.BotParser;
import net.garrimex.core.util.elva.resource.ResourceLoader;
import net.garrimex.setup.BotInstaller;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

/** The local bot on the shipped data, installed and loaded the way ElvaReplies.initBot does. */
@RunWith(RobolectricTestRunner.class)
public class ElvaBotTest {

    private ElvaBot bot;
    /**
     * Collects everything the session writes, so a test can see which rewritten sentence was
     * answered and with what.
     */
    private final ByteArrayOutputStream transcript = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BotInstaller.install(context);
        String base = context.getFilesDir().getAbsolutePath();
        // The streams are read from the paths the installer writes, and the regex picks the AIML
        // files by extension from the default set.
        bot = new BotParser("elva", "default").parse(new FileInputStream(base + "/bot/context.xml"),
                new FileInputStream(base + "/bot/splitters.xml"), new FileInputStream(base + "/bot/substitutions.xml"),
                new ResourceLoader().load(base + "/AIML/default", ".*\\.aiml"));
        bot.getSession().setOutputStream(transcript);
    }

    private JSONObject reply(String question) throws Exception {
        // msgs holds JSON as a string, so it is parsed a second time to reach msg, actions, url
        // and tags.
        return new JSONObject(ResponseFormatter.toJson(bot.respond(question)).optString("msgs"));
    }

    private boolean isWildcard(String question) throws Exception {
        // A reply whose alicekm type is wildcard came from the catch-all pattern, so true means no
        // specific pattern matched.
        return "wildcard".equals(reply(question).optJSONObject("alicekm").optString("type"));
    }

    @Test
    public void welcomeNamesTheBotAndOffersActions() throws Exception {
        JSONObject welcome = reply("DEFAULTWELCOMETEXT");
        assertTrue(welcome.getString("msg").startsWith("Hi, I am elva,"));
        assertEquals("I forgot my password", welcome.getJSONObject("actions").getJSONArray("action")
                .getJSONObject(0).getJSONObject("action").getString("reply"));
        // The transcript holds the input, then its JSON reply on the next line.
        assertTrue(transcript.toString().contains("DEFAULTWELCOMETEXT\n{\"msg\""));
    }

    @Test
    public void wildcardsTakeOneOrMoreWordsInAimlOrder() throws Exception {
        // an exact word beats "*"
        assertEquals("Hello! Ask me anything about the game.", reply("Hello").getString("msg"));
        // "*" needs at least one word, and takes several
        assertTrue(isWildcard("password"));
        // The "*" between words absorbs "really", so this longer sentence still reaches the
        // password answer and its url.
        assertEquals("https://service.example/sdk_faq/src/index.html?id=1001",
                reply("I really forgot my password").getJSONObject("url").getString("content"));
        // a pattern must match the whole input: no answer ends in "REFUND"
        assertTrue(isWildcard("refund my purchase"));
        // "_" is tried before "*": "_ THANKS" wins over the catch-all
        assertEquals("You are welcome!", reply("The game lags, thanks").getString("msg"));
        // With an extra word the input no longer matches the exact HELLO pattern and falls through
        // to the catch-all.
        assertTrue(isWildcard("Hello there"));
    }

    @Test
    public void inputIsRewrittenSplitAndStrippedBeforeMatching() throws Exception {
        // case-blind whole-word substitutions
        assertEquals("ping", reply("My game is LAGGY").getJSONObject("tags").getJSONArray("tag")
                .getJSONObject(0).getJSONObject("tag").getString("name"));
        // A substitution rewrites this phrase so it reaches the same answer as thanks.
        assertEquals("You are welcome!", reply("Thank you").getString("msg"));
        // pwdx is left alone because substitutions match whole words only, so nothing but the
        // catch-all fits.
        assertTrue(isWildcard("I lost my pwdx"));
        // each sentence is answered and the last one gives the reply
        assertEquals("Hello! Ask me anything about the game.", reply("I forgot my pwd... Hello").getString("msg"));
        assertTrue(transcript.toString().contains("I forgot my password\n{\"msg\":\"You can reset"));
    }
}

/*
 * Checks conversation rules through their static entry points. One test covers the attachment
 * picker's size check, which reads the name and size from a content resolver cursor and compares
 * it with the configured upload limit. Others cover how a JSON history becomes sorted media items,
 * with time hints, and how history items compare. Tests that change static AppConfig fields set
 * them back before asserting.
 */
package net.garrimex.ui.dialog2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.garrimex.api.AppConfig;
import net.garrimex.model.HistoryItem;
import net.garrimex.model2.MediaItem;
import net.garrimex.settings.LocaleManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

/** The conversation's rules: the attachment size limit and the history key format. */
@RunWith(RobolectricTestRunner.class)
public class ConversationRulesTest {

    /** The limit is 25 MiB; a configured limit can only raise it. */
    @Test
    public void theConfiguredSizeLimitOnlyRaisesTheFloor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocaleManager.getInstance().initContext(app);
        File file = new File(app.getCacheDir(), "big.png");
        // The file holds one byte; the size the picker checks comes from the cursor's SIZE column,
        // not from the file itself.
        Files.write(file.toPath(), new byte[] {1});
        Uri uri = Uri.fromFile(file);
        final List<Object> answers = new ArrayList<>();
        AttachmentPicker.Listener listener = new AttachmentPicker.Listener() {
            @Override public void onAttachmentReady(AttachmentInfo attachment, Bundle bundle) {
                answers.add(attachment.size);
            }

            // An error is recorded as code and size in one string, so refusals and accepted sizes
            // share one list in call order.
            @Override public void onAttachmentError(int code, Long size) {
                answers.add(code + " " + size);
            }
        };
        AttachmentPicker.getInstance().setListener(listener);
        // Pass one sets 10 MiB (10485760), below the 25 MiB floor, so 26214401 bytes, one over
        // 26214400, is refused with code -3 and the floor as size; pass two sets 50 MiB
        // (52428800), so the same size is accepted and reported.
        for (long limit : new long[] {10L << 20, 50L << 20}) {
            RoboCursor cursor = new RoboCursor();
            cursor.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE));
            cursor.setResults(new Object[][] {{"big.png", String.valueOf(26214401L)}});
            shadowOf(app.getContentResolver()).setCursor(uri, cursor);
            AppConfig.uploadSizeLimit = limit;
            AttachmentPicker.getInstance().onActivityResult(1, new Intent().setData(uri));
        }
        // Resetting to 0 before the assertion keeps the changed limit away from later tests.
        AppConfig.uploadSizeLimit = 0;
        assertEquals(Arrays.<Object>asList("-3 26214400", 26214401L), answers);
    }

    /** "<ms>|<agent>" is the agent's, with the assignee's nickname; "<ms>" is the user's; other keys are no messages. */
    @Test
    public void historyKeysTellTheAgentFromTheUser() throws Exception {
        JSONObject history = new JSONObject().put("1700|anna", "Hello, how can I help?").put("1600", "My item is gone").put("note", "skipped")
                .put("assigneeinfo", "[{\"username\":\"anna\",\"nickname\":\"Anna\"}]");
        // The nickname comes from the assigneeinfo entry whose username matches the text after the
        // bar; the user's 1600 sorts before the agent's 1700, and the note and assigneeinfo keys
        // yield no item.
        List<MediaItem> items = ReplyParser.getRetrievedMsgList(history);
        assertEquals(2, items.size());
        assertEquals(1600L, items.get(0).getTimestamp());
        assertEquals(2, items.get(0).getType());
        assertEquals("", items.get(0).getTitle());
        assertEquals(1700L, items.get(1).getTimestamp());
        assertEquals(1, items.get(1).getType());
        assertEquals("Anna", items.get(1).getTitle());
    }

    /** An empty entry in the time-hint list (here a leading comma) is skipped; the history still loads. */
    @Test
    public void anEmptyTimeHintEntryKeepsTheHistory() throws Exception {
        AppConfig.showChatTimestamp = true;
        JSONObject history = new JSONObject().put("1600", "My item is gone").put("chatTimestamp", ",1000");
        // The list ",1000" splits into an empty entry, which is skipped, and 1000, which adds a
        // second item whose path is 999 and which sorts ahead of the 1600 message.
        List<MediaItem> items = ReplyParser.getRetrievedMsgList(history);
        AppConfig.showChatTimestamp = false;
        assertEquals(2, items.size());
        assertEquals("999", items.get(0).getPath());
    }

    /** Two history entries of the same time are equal in the order the history is sorted by. */
    @Test
    public void historyEntriesOfTheSameTimeCompareEqual() {
        assertEquals(0, new HistoryItem().compareTo(new HistoryItem()));
    }
}

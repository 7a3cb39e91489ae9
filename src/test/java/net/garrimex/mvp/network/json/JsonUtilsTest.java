/*
 * Checks that JsonUtils.fromJson maps JSON text onto ItemPage, filling its private fields and a
 * list of nested entries, and what it returns for an empty object, malformed text and the empty
 * string.
 */
package net.garrimex.mvp.network.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.garrimex.model.ItemPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void fromJsonFillsPrivateFieldsAndElementTypeLists() {
        ItemPage page = JsonUtils.fromJson(
                "{\"limit\":\"5\",\"items\":[{\"title\":\"Slow\",\"content\":\"c1\",\"selected\":true},{\"title\":\"Rude\"}]}",
                ItemPage.class);

        // The string "5" is expected to become the int limit 5.
        assertEquals(5, page.getLimit());
        assertEquals(2, page.getItems().size());
        ItemPage.ItemPageEntry first = page.getItems().get(0);
        assertEquals("Slow", first.getTitle());
        assertEquals("c1", first.getContent());
        assertTrue(first.isSelected());
        // An entry without a content key gets null there.
        assertNull(page.getItems().get(1).getContent());
    }

    @Test
    public void fromJsonKeepsDefaultsForMissingKeysAndGivesNullForNoJson() {
        ItemPage page = JsonUtils.fromJson("{}", ItemPage.class);
        // With no keys, limit keeps its default of 3 and items stays an empty list rather than
        // null.
        assertEquals(3, page.getLimit());
        assertTrue(page.getItems().isEmpty());

        // Text that is not JSON and the empty string both give null instead of an exception.
        assertNull(JsonUtils.fromJson("not json", ItemPage.class));
        assertNull(JsonUtils.fromJson("", ItemPage.class));
    }
}

/*
 * Checks the date and JSON converters by round trips. DateFormats turns a Date into text and back,
 * while JsonObjectConverter and JsonArrayConverter do the same for JSONObject and JSONArray. Each
 * test also pins what null or unparsable input gives.
 */
package d.a.a.a.l0.g.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConvertersTest {

    @Test
    public void dateRoundTripKeepsSecondsAndBadTextGivesNull() {
        DateFormats formats = new DateFormats();
        // 1_700_000_123_000 ms has zero milliseconds, so equality after the round trip needs the
        // text to keep seconds but not milliseconds.
        Date date = new Date(1_700_000_123_000L);
        String text = formats.formatDate(date);
        assertEquals(date, formats.parseDate(text));
        assertNull(formats.formatDate(null));
        assertNull(formats.parseDate(null));
        assertNull(formats.parseDate("yesterday"));
    }

    @Test
    public void jsonRoundTripsAndMalformedTextGivesNull() throws Exception {
        JsonObjectConverter objects = new JsonObjectConverter();
        JSONObject keys = new JSONObject().put("otr", "ab:cd").put("n", 3);
        JSONObject back = objects.parseJsonObject(objects.jsonObjectToString(keys));
        assertEquals("ab:cd", back.getString("otr"));
        assertEquals(3, back.getInt("n"));
        assertNull(objects.parseJsonObject("{broken"));
        // A null object becomes the text "null", not a null string, unlike formatDate(null).
        assertEquals("null", objects.jsonObjectToString(null));

        JsonArrayConverter arrays = new JsonArrayConverter();
        JSONArray groups = new JSONArray().put("friends").put("work");
        // Compared as text because JSONArray has no value-based equals.
        assertEquals(groups.toString(), arrays.parseJsonArray(arrays.jsonArrayToString(groups)).toString());
        assertNull(arrays.parseJsonArray(null));
    }
}

/*
 * Covers CallUtils' JSON list conversion and malformed input, cache file reading and writing with
 * and without external storage, ContactNameComparator's handling of missing names, and the blurred
 * mirror from createReflection.
 */
package com.selnolio.incomingcall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void jsonRoundTripsAndRejectsBadInput() {
        Map<String, String> contact = new HashMap<>();
        contact.put("name", "张三");
        // The null value is left out of its map and the null element out of the list, so a single
        // map holding only name comes back.
        contact.put("number", null);
        List<Map<String, String>> contacts = new ArrayList<>();
        contacts.add(contact);
        contacts.add(null);
        List<Map<String, Object>> back = CallUtils.parseJsonList(CallUtils.toJsonString(contacts));
        assertEquals(1, back.size());
        assertEquals("张三", back.get(0).get("name"));
        assertFalse(back.get(0).containsKey("number"));

        // Null serializes to [] and null or empty text parses to an empty list. Truncated JSON or
        // a non-object element gives null, and numbers come back as strings, 5 as "5".
        assertEquals("[]", CallUtils.toJsonString(null));
        assertTrue(CallUtils.parseJsonList(null).isEmpty());
        assertTrue(CallUtils.parseJsonList("").isEmpty());
        assertNull(CallUtils.parseJsonList("[{\"name\":"));
        assertNull(CallUtils.parseJsonList("[1]"));
        assertEquals("5", CallUtils.parseJsonList("[{\"value\":5}]").get(0).get("value"));
    }

    @Test
    public void cacheFileReadsBackWithoutLineBreaksAndMissingOneIsNull() {
        // Line breaks are not kept: a, a newline and b read back as ab.
        CallUtils.writeCacheFile(context, "cached", "a\nb");
        assertEquals("ab", CallUtils.readCacheFile(context, "cached"));
        assertNull(CallUtils.readCacheFile(context, "missing"));

        // With getExternalCacheDir returning null, writing does not throw and reading gives null.
        Context noStorage = new ContextWrapper(context) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        };
        CallUtils.writeCacheFile(noStorage, "cached", "c");
        assertNull(CallUtils.readCacheFile(noStorage, "cached"));
    }

    @Test
    public void namelessContactsSortFirstFromEitherSide() {
        ContactNameComparator byName = new ContactNameComparator();
        Map<String, String> named = new HashMap<>();
        named.put("name", "张三");
        Map<String, String> nameless = new HashMap<>();
        // A missing name sorts first whichever side it is on. Two nameless maps, or two nulls,
        // compare equal.
        assertEquals(-1, byName.compare(nameless, named));
        assertEquals(1, byName.compare(named, nameless));
        assertEquals(0, byName.compare(nameless, new HashMap<>()));
        assertEquals(0, byName.compare(null, null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reflectionIsBlurredAndLeavesTheTopAsItWas() {
        int w = 100, h = 200;
        Bitmap src = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Vertical stripes 10 pixels wide, white and blue, so a blur changes pixels at
                // every stripe edge.
                src.setPixel(x, y, (x / 10) % 2 == 0 ? Color.WHITE : Color.BLUE);
            }
        }
        Matrix flip = new Matrix();
        flip.postScale(1, -1);
        // Vertically flipped copy of source rows 0 to 119, so strip row 0 holds source row 119.
        Bitmap strip = Bitmap.createBitmap(src, 0, 0, w, 120, flip, true);
        Bitmap top = Bitmap.createBitmap(src, 0, 0, w, 80);

        Bitmap result = CallUtils.createReflection(context, src);
        // The top 80 rows of the result must match the source exactly.
        assertTrue(Bitmap.createBitmap(result, 0, 0, w, 80).sameAs(top));
        int differing = 0;
        // Result rows 110 to 199 are set against strip rows 30 to 119, which are source rows 89
        // down to 0.
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < w; x++) {
                if (result.getPixel(x, 110 + y) != strip.getPixel(x, 30 + y)) {
                    differing++;
                }
            }
        }
        // More than w * 90 / 2 = 4500 of the 9000 compared pixels must differ, showing the
        // mirrored part was blurred.
        assertTrue(differing > w * 90 / 2);
    }
}

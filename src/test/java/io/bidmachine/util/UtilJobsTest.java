/*
 * Checks small helpers from io.bidmachine.util under Robolectric, each test driving one helper
 * with literal inputs and asserting the exact result. The helpers cover putting a detached view
 * back in its old slot, colour averaging and distance, value and JSON conversion, opening the
 * store, editing URI queries and posting work to the main thread.
 */
package io.bidmachine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UtilJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void viewPlaceholderPutsTheViewBackInItsSlot() {
        FrameLayout parent = new FrameLayout(app);
        View first = new View(app), middle = new View(app), last = new View(app);
        parent.addView(first);
        parent.addView(middle);
        parent.addView(last);
        ViewPlaceholder placeholder = new ViewPlaceholder();
        // save records middle's parent and its index, 1, before the view is detached.
        placeholder.save(middle);
        ViewFacade.detachView(middle);
        // restore puts middle back at index 1, between first and last, rather than appending it at
        // the end.
        placeholder.restore(middle);
        assertSame(middle, parent.getChildAt(1));
        // After restoring, index is reset to -1, so the placeholder no longer holds a slot.
        assertEquals(-1, placeholder.index);
    }

    @Test
    public void averageColorsSamplesEveryGridStep() {
        int[] colors = {Color.WHITE, Color.RED, Color.BLACK, Color.RED};
        // step 2 reads white and black only: mid grey, opaque
        assertEquals(Color.rgb(128, 128, 128), ColorUtils.instance.averageColors(colors, false, 2));
        // colorDistance ignores alpha: opaque red and fully transparent red are 0 apart.
        assertEquals(0f, ColorUtils.instance.colorDistance(Color.RED, 0x00FF0000), 0f);
    }

    @Test
    public void commonUtilsConvertsValuesAndJson() throws Exception {
        assertEquals(Integer.valueOf(42), CommonUtils.asInteger("42", null));
        assertEquals(Integer.valueOf(7), CommonUtils.asInteger("x", 7));
        assertEquals(Boolean.TRUE, CommonUtils.asBoolean("TRUE", null));
        // toMap turns nested objects and arrays into maps and lists and drops JSON nulls, both
        // array elements and object values.
        Map<String, Object> map = CommonUtils.toMap(new JSONObject("{\"a\":1,\"b\":{\"c\":[1,null,\"x\"]},\"n\":null}"));
        assertEquals(Arrays.asList(1, "x"), ((Map<?, ?>) map.get("b")).get("c"));
        assertFalse(map.containsKey("n"));
        Map<Object, Object> back = new HashMap<>(map);
        // The entry with an empty key is left out of the JSON that toJsonObject builds.
        back.put("", 5);
        assertEquals("{\"a\":1,\"b\":{\"c\":[1,\"x\"]}}", CommonUtils.toJsonObject(back).toString());
        // no coarse-location permission: no location
        assertNull(CommonUtils.getLastKnownLocation(app));
    }

    @Test
    public void launchStoreOpensTheWebPageWithoutAStoreApp() {
        AtomicReference<Boolean> result = new AtomicReference<>();
        // With no store app to handle it, launchStore opens the store's web page for the package
        // and reports true. A null package opens nothing and reports false.
        assertTrue(MarketIntents.launchStore(app, "com.example.game", result::set));
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", started.getDataString());
        assertEquals(Boolean.TRUE, result.get());
        assertFalse(MarketIntents.launchStore(app, null, result::set));
        assertEquals(Boolean.FALSE, result.get());
    }

    @Test
    public void uriHelpers() {
        Uri uri = Uri.parse("https://h/p?a=1&b=2&c=4&a=3");
        // Every b value is dropped and the remaining parameters are regrouped by name, so both a
        // values come before c.
        assertEquals("https://h/p?a=1&a=3&c=4", UriUtils.removeQueryParameters(uri, "b").toString());
        assertEquals("https", UriUtils.parseUri("https://h/p").getScheme());
    }

    @Test
    public void utilsFacadeRunsOnTheMainThread() {
        AtomicBoolean ran = new AtomicBoolean();
        // executeRunnable posts the task to the main looper and returns true at once, while null
        // returns false. ran is only set once idleMainLooper runs the posted task.
        assertTrue(UtilsFacade.executeRunnable(() -> ran.set(true)));
        assertFalse(UtilsFacade.executeRunnable(null));
        ShadowLooper.idleMainLooper();
        assertTrue(ran.get());
    }
}

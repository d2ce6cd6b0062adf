/*
 * Runs the whole RenderingExample once against Robolectric's application and checks each line it
 * returns. The lines come back in a fixed job order: ad forms, deep links, HTTP requests, MRAID
 * response parsing, event dispatching, expand, task running and scheduled tasks.
 */
package io.bidmachine.rendering;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenderingExampleTest {

    @Test
    public void exampleRunsEveryJob() throws Exception {
        // run() returns one line per job in that order, so indexes 0 to 7 each pin one job; moving
        // a job shifts every line after it and fails those asserts.
        List<String> lines = new RenderingExample(RuntimeEnvironment.getApplication()).run();
        assertEquals("adForms: label 'Sponsored', countdown showed 2s; [loaded Label, loaded Image, loaded Countdown, complete]", lines.get(0));
        assertEquals("deepLinks: opened [https://example.com/offer, http://example.com/page, market://details?id=com.example, -],"
                + " callbacks [true, true, true, close]", lines.get(1));
        // The 404 case shows a failed status comes back as an error string holding code and
        // reason. The same user agent appears on every request, the redirect included.
        assertEquals("httpRequests: [/redirect -> ok hello n=1, /ping -> ok null, /missing -> error Server response code - 404 Not Found],"
                + " user agents [/redirect ExampleAgent/1.0, /data ExampleAgent/1.0, /ping ExampleAgent/1.0, /missing ExampleAgent/1.0]", lines.get(2));
        assertEquals("mraidResponse: Get the app / Free [Open:Install+icon, Copy:Copy code], broken json -> null", lines.get(3));
        assertEquals("eventDispatcher: [ask android.permission.CAMERA for 1500, OnClick https://track.example/click [1500],"
                + " OnClick https://track.example/click2 [1500]]", lines.get(4));
        assertEquals("expand: started ExpandActivity, full screen true, back in slot 1, expanded false", lines.get(5));
        assertEquals("taskRunner: [result 55 on main true]", lines.get(6));
        assertEquals("scheduledTaskExecutor: ran once after ~50 ms, pending 0", lines.get(7));
    }
}

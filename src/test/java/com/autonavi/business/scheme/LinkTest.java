/*
 * Robolectric tests of how the app handles deep links in its own scheme. An ajx host opens an AJX3
 * page with its path, data and pageid decoded, and a registered native link opens its page class
 * with the decoded query. Unknown hosts and ajx links without a path show a toast, while a link
 * with no host does nothing. Links in the launching intent open 500 ms later and are dropped if
 * the activity is destroyed first. Each test launches an activity, sends links, then inspects the
 * page stack, the top page's arguments, toasts and the source application in NetworkParam.
 */
package com.autonavi.business.scheme;

import android.content.Intent;
import android.os.Looper;

import com.autonavi.business.R;
import com.autonavi.business.application.PageTestBase;
import com.autonavi.foundation.network3.NetworkParam;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LinkTest extends PageTestBase {
    /**
     * Read from the app's resources so the toast assertions compare against the real string rather
     * than a literal.
     */
    private static final String NOT_SUPPORTED = RuntimeEnvironment.getApplication().getString(R.string.scheme_not_supported);

    /**
     * Advances the Robolectric main-looper clock, running tasks posted with delays up to millis;
     * tests use it to step across the 500 ms deferral.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void anInAppAjxLinkOpensAnAjx3Page() {
        launch(new Intent(Intent.ACTION_MAIN));
        // Every query value is percent-encoded; the asserts below expect "dir/a.page.js", {"k":1}
        // and "p 1" after decoding.
        open("feibaoyyp://ajx?path=dir%2Fa.page.js&data=%7B%22k%22%3A1%7D&pageid=p%201");

        assertEquals(Collections.singletonList("dir/a.page.js"), stack());
        assertEquals("{\"k\":1}", top().getArguments().getObject("jsData"));
        assertEquals("p 1", top().getArguments().getString("pageid"));
        assertEquals("url: dir/a.page.js\njsData: {\"k\":1}", shown());

        // The expected entry "b.page.js&__bv__=7" shows the __bv__ parameter stays attached to the
        // page path.
        open("feibaoyyp://ajx?path=b.page.js&__bv__=7");
        assertEquals(Arrays.asList("dir/a.page.js", "b.page.js&__bv__=7"), stack());
    }

    @Test
    public void anInAppNativeLinkOpensItsRegisteredPage() {
        launch(new Intent(Intent.ACTION_MAIN));
        register("feibaoyyp://test/native", NativePage.class);
        open("feibaoyyp://test/native?x=1&y=two%20words");

        assertEquals(Collections.singletonList("NativePage"), stack());
        assertEquals("{x=1, y=two words}", shown());
    }

    @Test
    public void anUnhandledLinkShowsTheToastAndALinkWithoutHostNothing() {
        launch(new Intent(Intent.ACTION_MAIN));
        open("feibaoyyp://nosuch/page");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(NOT_SUPPORTED, ShadowToast.getTextOfLatestToast());
        // An ajx link with no path parameter also counts as unhandled, raising the toast count
        // from 1 to 2.
        open("feibaoyyp://ajx?data=x");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(NOT_SUPPORTED, ShadowToast.getTextOfLatestToast());

        // With an empty host, the count stays at 2 and no page opens.
        open("feibaoyyp:///x");
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(stack().isEmpty());
    }

    @Test
    public void aLinkFromOutsideOpensItsPage500msLater() {
        launch(view("feibaoyyp://ajx?path=a.page.js&data=x"));
        assertTrue(stack().isEmpty());
        idle(500);
        assertEquals(Collections.singletonList("a.page.js"), stack());
        assertEquals("url: a.page.js\njsData: x", shown());

        controller.newIntent(view("feibaoyyp://ajx?path=b.page.js"));
        // After 499 ms only the first page exists; the extra 1 ms reaches exactly 500 and the
        // second opens.
        idle(499);
        assertEquals(1, stack().size());
        idle(1);
        assertEquals(Arrays.asList("a.page.js", "b.page.js"), stack());
    }

    @Test
    public void theseOwnersAndTheSchemeInAnyCaseOpenTheirPage() {
        launch(new Intent(Intent.ACTION_MAIN));
        // With these owner extras the links open at once, with no idle needed.
        for (String owner : new String[]{"banner", "js", "from_owner"}) {
            controller.newIntent(view("feibaoyyp://ajx?path=" + owner).putExtra("owner", owner));
        }
        assertEquals(Arrays.asList("banner", "js", "from_owner"), stack());

        // The uppercase scheme still matches.
        controller.newIntent(view("FEIBAOYYP://ajx?path=upper").putExtra("owner", "js"));
        assertEquals(Arrays.asList("banner", "js", "from_owner", "upper"), stack());
    }

    @Test
    public void theSourceApplicationIsKeptExceptTheAppsOwn() {
        launch(new Intent(Intent.ACTION_MAIN));
        controller.newIntent(view("feibaoyyp://ajx?path=a&sourceApplication=partner").putExtra("owner", "js"));
        assertEquals("partner", NetworkParam.getSa());

        for (String own : new String[]{"trip", "NOTIFY", "Amap", "splash", "nearBy"}) {
            controller.newIntent(view("feibaoyyp://ajx?path=a&sourceApplication=" + own).putExtra("owner", "js"));
            // The first argument is the failure message, naming the value that overwrote
            // "partner".
            assertEquals(own, "partner", NetworkParam.getSa());
        }
    }

    @Test
    public void aLinkFromOutsideDoesNotOpenAfterTheActivityIsDestroyed() {
        launch(view("feibaoyyp://ajx?path=a.page.js"));
        controller.pause().stop().destroy();
        // 600 ms exceeds the 500 ms delay, so an empty stack shows the pending open was cancelled.
        idle(600);
        assertTrue(stack().isEmpty());
    }
}

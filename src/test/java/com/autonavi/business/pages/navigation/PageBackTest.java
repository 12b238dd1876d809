/*
 * Exercises the IPageBack service on a live MapActivity whose stack holds four ajx pages A, B, C
 * and D, opened as in-app links before each test. Each test calls a method from the top page and
 * then reads the stack, the shown text, the top page's request code or the toast count to see
 * which pages were removed, which got the result and what was opened.
 */
package com.autonavi.business.pages.navigation;

import android.content.Intent;
import android.widget.TextView;

import com.autonavi.business.application.PageTestBase;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The IPageBack service on a stack A-B-C-D that ajx links opened.
 */
public class PageBackTest extends PageTestBase {
    private static final String A = "feibaoyyp://ajx?path=a.js";
    private static final String B = "feibaoyyp://ajx?path=b.js&pageid=pb";
    /**
     * The encoded path decodes to c/c.js, which is the url the stack reports.
     */
    private static final String C = "feibaoyyp://ajx?path=c%2Fc.js&pageid=pc";
    private static final String D = "feibaoyyp://ajx?path=d.js";
    private static final String E = "feibaoyyp://ajx?path=e.js";
    private static final String NATIVE = "feibaoyyp://test/native";
    private static final List<String> ABCD = Arrays.asList("a.js", "b.js", "c/c.js", "d.js");

    private IPageBack pageBack;

    @Before
    public void openABCD() {
        // A launcher intent opens no page, so the stack holds only the four links.
        launch(new Intent(Intent.ACTION_MAIN));
        open(A, B, C, D);
        pageBack = AMapServiceManager.getService(IPageBack.class);
    }

    private static List<String> links(String... links) {
        return Arrays.asList(links);
    }

    private static PageBundle data() {
        PageBundle data = new PageBundle();
        data.putString("k", "v");
        return data;
    }

    private String text(Page page) {
        return ((TextView) page.getView(activity)).getText().toString();
    }

    @Test
    public void backReturnsToTheTopmostPageThatALinkNames() {
        assertEquals(ABCD, stack());
        assertTrue(pageBack.back(links(B), top()));
        // B is not the top, so C and D are removed; no result was set, so B's text has no result
        // line.
        assertEquals(Arrays.asList("a.js", "b.js"), stack());
        assertEquals("url: b.js\njsData: null", shown());
    }

    @Test
    public void backWithAResultHandsItToTheTarget() {
        assertTrue(pageBack.back(links(C), top(), Page.ResultType.OK, data()));
        assertEquals(Arrays.asList("a.js", "b.js", "c/c.js"), stack());
        // OK and its data reach C, which appends them to its text.
        assertEquals("url: c/c.js\njsData: null\nresult: OK\ndata: {k=v}", shown());
    }

    @Test
    public void ajxLinksMatchByPathPageidOrBothAndTheFirstMatchWins() {
        // With both path and pageid given, a page must match both, and no single page here does.
        assertFalse(pageBack.back(links("feibaoyyp://ajx?path=c%2Fc.js&pageid=pb"), top()));
        assertFalse(pageBack.back(Collections.<String>emptyList(), top()));
        assertFalse(pageBack.back(links("feibaoyyp://ajx?path=nosuch.js"), top()));
        assertEquals(ABCD, stack());

        // The empty and unknown links are skipped, and C matches before the pageid link is tried,
        // so only D goes.
        assertTrue(pageBack.back(links("", "feibaoyyp://ajx?path=nosuch.js", C, "feibaoyyp://ajx?pageid=pb"), top()));
        assertEquals(Arrays.asList("a.js", "b.js", "c/c.js"), stack());
        assertTrue(pageBack.back(links("feibaoyyp://ajx?pageid=pb"), top()));
        assertEquals(Arrays.asList("a.js", "b.js"), stack());

        open(A, D);
        assertTrue(pageBack.back(links(A), top()));
        // Of the two a.js pages the upper one is chosen, so the lower A stays with B.
        assertEquals(Arrays.asList("a.js", "b.js", "a.js"), stack());
    }

    @Test
    public void nativeLinksMatchTheirRegisteredPageOrTheirMappedAjxPage() {
        register(NATIVE, NativePage.class);
        String carSelect = PageBackScheme.getAjxSchemeByNativeScheme(PageBackScheme.CAR_SELECT);
        open(NATIVE + "?x=1", carSelect, E);
        String carSelectPath = "path://amap_lifeservice/src/car_owner/CarSelectViewController.page.js";
        // CAR_SELECT maps to the ajx page with this path, which the stack then holds at index 5.
        assertEquals(Arrays.asList("a.js", "b.js", "c/c.js", "d.js", "NativePage", carSelectPath, "e.js"), stack());

        assertFalse(pageBack.back(links("feibaoyyp://nosuch/page"), top()));
        // A native link that has an ajx mapping matches that ajx page.
        assertTrue(pageBack.back(links(PageBackScheme.CAR_SELECT), top()));
        assertEquals(carSelectPath, stack().get(5));
        // The query differs from the registered link, but only the part before ? is compared.
        assertTrue(pageBack.back(links(NATIVE + "?y=2"), top()));
        assertEquals("NativePage", stack().get(4));
        assertTrue(pageBack.backBefore(links(NATIVE), top()));
        assertEquals(ABCD, stack());
    }

    @Test
    public void backBeforeReturnsBelowTheMatchWithItsResult() {
        assertTrue(pageBack.backBefore(links(C), top()));
        assertEquals(Arrays.asList("a.js", "b.js"), stack());
        assertEquals("url: b.js\njsData: null", shown());

        // A is at the bottom, so there is no page below it and nothing changes.
        assertFalse(pageBack.backBefore(links(A), top()));
        assertEquals(Arrays.asList("a.js", "b.js"), stack());

        assertTrue(pageBack.backBefore(links(B), top(), Page.ResultType.CANCEL, data()));
        assertEquals(Collections.singletonList("a.js"), stack());
        assertEquals("url: a.js\njsData: null\nresult: CANCEL\ndata: {k=v}", shown());
    }

    @Test
    public void backAndStartOpensTheLinkFromThePageReturnedTo() {
        assertTrue(pageBack.backAndStart(links(C), top(), null, null, E + "&data=y&__bv__=7"));
        assertEquals(Arrays.asList("a.js", "b.js", "c/c.js", "e.js&__bv__=7"), stack());
        // The page opened by backAndStart carries request code -1.
        assertEquals(-1, top().getRequestCode());
        assertEquals("url: e.js&__bv__=7\njsData: y", shown());
    }

    @Test
    public void backAndStartOpensNothingForTheTargetsPathOrNoTargetAndOtherLinksAsInAppLinks() {
        assertFalse(pageBack.backAndStart(links("feibaoyyp://ajx?path=nosuch.js"), top(), null, null, E));
        assertEquals(ABCD, stack());
        // The open link names the target's own path, so nothing is opened, yet the call succeeds.
        assertTrue(pageBack.backAndStart(links(C), top(), null, null, "feibaoyyp://ajx?path=c%2Fc.js&data=z"));
        assertEquals(Arrays.asList("a.js", "b.js", "c/c.js"), stack());

        register(NATIVE, NativePage.class);
        // A native open link goes through the manifest, so its query becomes NativePage's
        // arguments.
        assertTrue(pageBack.backAndStart(links(B), top(), null, null, NATIVE + "?k=v"));
        assertEquals(Arrays.asList("a.js", "b.js", "NativePage"), stack());
        assertEquals("{k=v}", shown());
        assertTrue(pageBack.backAndStart(links(NATIVE), top(), null, null, E));
        assertEquals(Arrays.asList("a.js", "b.js", "NativePage", "e.js"), stack());

        assertTrue(pageBack.backAndStart(links(A), top(), null, null, "feibaoyyp://nosuch/page"));
        assertEquals(Collections.singletonList("a.js"), stack());
        // An unknown open link still returns true and shows a single toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void backBeforeAndStartOpensTheLinkBelowTheMatch() {
        assertFalse(pageBack.backBeforeAndStart(links(A), top(), null, null, E));
        assertEquals(ABCD, stack());

        assertTrue(pageBack.backBeforeAndStart(links(C), top(), Page.ResultType.OK, data(), E));
        assertEquals(Arrays.asList("a.js", "b.js", "e.js"), stack());
        assertEquals(-1, top().getRequestCode());
        // E is on top, so B's own view is read to see the result it got.
        assertEquals("url: b.js\njsData: null\nresult: OK\ndata: {k=v}", text(page(1)));
    }
}

/*
 * Robolectric tests of NativeAdItem.load. A local HttpServer records each request's method and
 * path and answers "ok". load builds the item's JSON with the click-record URL pointing at that
 * server and passes a callback that counts store openings. Store links must start an ACTION_VIEW
 * at once. Other links must load in the shared WebState WebView, whose client opens the store for
 * Play links unless the timeout has already fired. Each test waits for the item's "click recorded"
 * log and checks one GET /click per load. The static WebState fields are reset around every test
 * because they outlive it.
 */
package com.dorlelor.adsdk.landing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.webkit.*;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dorlelor.adsdk.util.*;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NativeAdItemTest {
    private static final String PLAY = "https://play.google.com/store/apps/details?id=";
    /**
     * A concurrent list, because the server's handler thread appends while the test thread reads.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final AtomicInteger opened = new AtomicInteger();
    private Application context;
    private HttpServer server;
    private RequestQueue queue;

    @Before
    public void setUp() throws Exception {
        resetWebState();
        context = RuntimeEnvironment.getApplication();
        // Port 0 picks a free port, and url() reads it back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            requests.add(x.getRequestMethod() + " " + x.getRequestURI().getPath());
            // Length 2 is the byte count of "ok"; close then ends the exchange.
            x.sendResponseHeaders(200, 2);
            x.getResponseBody().write("ok".getBytes("UTF-8"));
            x.close();
        });
        server.start();
        queue = Volley.newRequestQueue(context);
    }

    @After
    public void tearDown() {
        queue.stop();
        server.stop(0);
        resetWebState();
    }

    private static void resetWebState() {
        // Cancelling the timer keeps a pending timeout from one test from firing in the next.
        if (WebState.timer != null) WebState.timer.cancel();
        WebState.timer = null; WebState.timeoutTask = null; WebState.webView = null;
    }

    private String url(String path) { return "http://127.0.0.1:" + server.getAddress().getPort() + path; }

    private void load(String appLink, String pkg) throws Exception {
        JSONObject json = new JSONObject().put("app_link", appLink)
                .put("click_record_url", url("/click")).put("packageName", pkg);
        new NativeAdItem(json, queue).load(context, opened::incrementAndGet);
    }

    /**
     * Polls every 20 ms and idles the main looper each round, so callbacks posted there, such as
     * Volley responses, get delivered. Fails after 10 s.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // waits for the click to be delivered back; each load so far sent one GET
    private void assertClickRecorded(String pkg, int loads) throws InterruptedException {
        String done = "click recorded for " + pkg;
        waitFor(done, () -> ShadowLog.getLogsForTag("NativeAdItem").stream().anyMatch(l -> l.msg.equals(done)));
        // The server list is never cleared, so it must hold exactly loads copies in total.
        // Example: the second load expects ["GET /click", "GET /click"].
        assertEquals(Collections.nCopies(loads, "GET /click"), requests);
    }

    /**
     * Returns null once no started activity is left, which the tests use to assert that nothing
     * opened.
     */
    private Intent nextStarted() { return shadowOf(context).getNextStartedActivity(); }

    // counts stopLoading() calls reaching the WebView's provider: ShadowWebView records none
    private static AtomicInteger countStopLoading(WebView webView) throws Exception {
        AtomicInteger stops = new AtomicInteger();
        // Puts a dynamic proxy over the WebView's provider that forwards every call to the
        // original and counts stopLoading. It has to be installed before the timeout fires.
        Object provider = ReflectionHelpers.getField(webView, "mProvider");
        Class<?> type = Class.forName("android.webkit.WebViewProvider");
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(type.getClassLoader(),
                new Class<?>[] {type}, (proxy, method, args) -> {
                    if (method.getName().equals("stopLoading")) stops.incrementAndGet();
                    return method.invoke(provider, args);
                }));
        return stops;
    }

    @Test
    public void storeLinksOpenAtOnceAndPlayLinksAsMarketInPlayStoreWhenInstalled() throws Exception {
        // Play links open as market:, market links as given; the last one with the Play Store installed
        String[] links = {PLAY + "s0", "market://details?id=s1", "https://market.android.com/details?id=s2", PLAY + "s3"};
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        for (int i = 0; i < links.length; i++) {
            // The Play Store package is installed only before the last load, so only that intent
            // carries an explicit component.
            if (i == 3) {
                PackageInfo vending = new PackageInfo();
                vending.packageName = store.getPackageName();
                vending.applicationInfo = new ApplicationInfo();
                shadowOf(context.getPackageManager()).installPackage(vending);
            }
            load(links[i], "s" + i);
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // i % 3 == 0 picks i = 0 and 3, the https Play links, which must turn into market:
            // URIs; s1 and s2 keep their links as given.
            assertEquals(Uri.parse(i % 3 == 0 ? "market://details?id=s" + i : links[i]), intent.getData());
            assertEquals(i == 3 ? store : null, intent.getComponent());
            // opened accumulates across the loop, one per store link.
            assertEquals(i + 1, opened.get());
            assertNull(WebState.webView);
            assertClickRecorded("s" + i, i + 1);
        }
    }

    @Test
    public void otherLinkLoadsInWebViewWherePlayRedirectOpensStoreAndCancelsTimeout() throws Exception {
        load(url("/landing"), "web");
        WebView webView = WebState.webView;
        assertEquals(url("/landing"), shadowOf(webView).getLastLoadedUrl());
        assertNotNull(WebState.timer); assertNotNull(WebState.timeoutTask);
        // While the page loads, nothing is started and the open callback has not run.
        assertNull(nextStarted());
        assertEquals(0, opened.get());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A non-store URL returns false, so the WebView goes on loading it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, url("/next")));
        assertTrue(client.shouldOverrideUrlLoading(webView, PLAY + "web"));
        assertEquals(Uri.parse("market://details?id=web"), nextStarted().getData());
        assertEquals(1, opened.get());
        // Opening the store clears both the timeout task and the timer.
        assertNull(WebState.timeoutTask); assertNull(WebState.timer);
        assertClickRecorded("web", 1);
    }

    @Test
    public void timeoutStopsWebViewAndKeepsStoreClosedForLaterRedirect() throws Exception {
        // A 100 ms timeout stored in preferences has to replace the default.
        context.getSharedPreferences(SdkConfig.PREFERENCES_NAME, 0).edit().putLong(SdkConfig.getTimeoutKey(), 100).commit();
        long start = System.currentTimeMillis();
        load(url("/landing"), "late");
        WebView webView = WebState.webView;
        AtomicInteger stops = countStopLoading(webView);
        waitFor("timeout", () -> stops.get() == 1);
        assertTrue("default 6500 ms used", System.currentTimeMillis() - start < 5000);

        // After the timeout a Play redirect is still consumed, but it opens nothing and does not
        // call back.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, PLAY + "late"));
        assertNull(nextStarted());
        assertEquals(0, opened.get());
        assertClickRecorded("late", 1);

        // the next item's redirects reach that item, not the one that timed out
        context.getSharedPreferences(SdkConfig.PREFERENCES_NAME, 0).edit().putLong(SdkConfig.getTimeoutKey(), 60000).commit();
        load(url("/again"), "again");
        // The client on the earlier WebView object now serves the new item.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, PLAY + "again"));
        assertEquals(Uri.parse("market://details?id=again"), nextStarted().getData());
        assertEquals(1, opened.get());
        // Two loads so far, so two GETs in total.
        assertClickRecorded("again", 2);
    }
}

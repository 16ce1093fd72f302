/*
 * Drives GameX5WebViewActivity under Robolectric and calls its web view client's callbacks
 * directly, with load building requests for interception. Side effects are read back from the log
 * through last. Because setUp reruns onCreate, the static game id returns to its resource value
 * before every test.
 */
package com.prinetro.fire233.sdk.browser.x5webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinetro.fire233.sdk.GameSDKAndroid;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameX5WebViewActivityTest {

    private static final String GAME = "http://d.game.example/";

    private GameX5WebViewActivity mActivity;
    private WebView mWebView;
    private WebViewClient mClient;
    private String mAnswer;
    private String mAsked;

    @Before
    public void setUp() {
        mActivity = Robolectric.setupActivity(GameX5WebViewActivity.class);
        com.tencent.smtt.sdk.WebView x5WebView = (com.tencent.smtt.sdk.WebView)
                ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
        // The X5 view is the content frame's only child; the test casts the view it wraps to the
        // platform WebView so that its shadow yields the client.
        mWebView = (WebView) x5WebView.getView();
        mClient = shadowOf(mWebView).getWebViewClient();
    }

    @Test
    public void startsTheGame() {
        // The game_url resource is expected to equal GAME, and the game_id resource to read 1.
        assertEquals(GAME, shadowOf(mWebView).getLastLoadedUrl());
        assertEquals("1", GameSDKAndroid.getGameMicroClientGameId());
        assertTrue(mWebView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void handsAppLinksToTheAppsAndLoadsTheRest() {
        for (String url : new String[] {"weixin://dl/pay", "mqqopensdkapi://bizAgent/qm"}) {
            // Each app-link scheme is consumed and passed on as an ACTION_VIEW intent carrying the
            // same URL.
            assertTrue(mClient.shouldOverrideUrlLoading(mWebView, url));
            Intent intent = shadowOf(mActivity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, GAME + "game"));
        // A web URL also returns true, yet still becomes the view's last loaded URL.
        assertEquals(GAME + "game", shadowOf(mWebView).getLastLoadedUrl());
        mClient.onPageStarted(mWebView, GAME + "game", null);
        assertEquals("onPageStarted:http://d.game.example/game", last("sss"));
    }

    @Test
    public void servesBundledFilesOfGameOne() throws Exception {
        // A bundled PNG comes back with its type and the exact bytes of the asset file in the
        // source tree.
        WebResourceResponse png = load(GAME + "game/logo.png");
        assertEquals("image/png", png.getMimeType());
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/res/game/logo.png")),
                png.getData().readAllBytes());
        // An image suffix with no asset gives null, so the view would fetch the file itself.
        assertNull(load(GAME + "game/missing.png"));
        assertEquals("application/javascript", load(GAME + "game/main.js").getMimeType());
        assertEquals("application/octet-stream", load(GAME + "game/scene.modo").getMimeType());
        GameSDKAndroid.setGameMicroClientGameId("2");
        // With game id 2 the same file is no longer served.
        assertNull(load(GAME + "game/logo.png"));
    }

    @Test
    public void reportsRegisterAndPurchases() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            mAsked = exchange.getRequestURI().toString();
            byte[] body = mAnswer.getBytes("utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // These JVM properties route plain HTTP connections through the local server, which
        // records each request and answers with mAnswer.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            load(GAME + "log/enterGameLog");
            assertEquals("setRegister method:mobile success:true", last("EventUtils"));
            // The amount 6 given here is expected in both later purchase reports.
            load(GAME + "preparepay?payment_amount=6");
            mAnswer = "{\"code\":200}";
            load(GAME + "checkorder?order_no=A1");
            assertEquals("setPurchase count:1 success:true amount:6", last("EventUtils"));
            mAnswer = "{\"code\":400}";
            // Reporting order B2 makes the client recheck it through checkorder with a callback
            // name and a _ parameter; code 400 then reports a failed purchase.
            load(GAME + "orderreport?orderNum=B2");
            assertTrue(mAsked, mAsked.contains("checkorder?callback=checkOrderCallback&order_no=B2&_="));
            assertEquals("setPurchase count:1 success:false amount:6", last("EventUtils"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    @Test
    public void helpersDecodeQueriesAndGiveEmptyAnswers() {
        // Values are percent-decoded, so a%20b gives a b, while a key with no = gives null.
        assertEquals("a b", GameX5WebViewClient.getParameter(GAME + "p?k=a%20b").get("k"));
        assertNull(GameX5WebViewClient.getParameter(GAME + "p?k"));
        assertEquals("", GameX5WebViewClient.loadJSON("no url"));
        // Both non-URL text and a port with nothing listening yield an empty string.
        assertEquals("", GameX5WebViewClient.loadJSON("http://127.0.0.1:1/"));
    }

    private WebResourceResponse load(String url) {
        // getUrl returns the parsed URL, boolean methods return false because a proxy can't return
        // null for a primitive, and all other methods return null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url)
                        : method.getReturnType() == boolean.class ? false : null);
        return mClient.shouldInterceptRequest(mWebView, request);
    }

    private static String last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Throws IndexOutOfBoundsException when nothing was logged under the tag.
        return logs.get(logs.size() - 1).msg;
    }
}

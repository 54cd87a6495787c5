/*
 * Launches the app's launcher activity under Robolectric, takes its WebView and the
 * RegioWebViewClient attached to it, and then calls the client's callbacks directly with
 * hand-built requests, errors and responses. Each test checks what the client did through
 * Robolectric shadows: activities it started, data it loaded into the WebView, and messages it
 * added as TextViews under the content view. Timeouts are tested by moving the paused main looper
 * forward in set steps.
 */
package ee.draderex.regio2025

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * These fields are set only by launch(), so every test calls it first.
     */
    private lateinit var activity: Activity
    private lateinit var webView: WebView
    private lateinit var client: RegioWebViewClient

    private fun launch() {
        val context = RuntimeEnvironment.getApplication()
        // The activity class comes from the manifest's launcher entry, not from a class named in
        // the test.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        activity = Robolectric.buildActivity(type, intent).setup().get()
        webView = activity.findViewById<WebView>(R.id.webview)!!
        // The cast throws if the WebView's client is not a RegioWebViewClient.
        client = shadowOf(webView).webViewClient as RegioWebViewClient
    }

    /**
     * Fake GET request with no headers and no redirect; only the URL and the main-frame flag
     * change between calls.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun messages(): List<String> {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // Only direct TextView children of the content view count, because that is where the
        // Snackbar stub adds each message.
        return (0 until content.childCount).map { content.getChildAt(it) }
            .filterIsInstance<TextView>().map { it.text.toString() }
    }

    /**
     * Error response with no body stream; only the status code and reason change.
     */
    private fun httpError(code: Int, reason: String) =
        WebResourceResponse("text/html", "utf-8", code, reason, emptyMap(), null)

    @Test
    fun startShowsTheMapThroughRegioWebViewClient() {
        launch()
        assertTrue(webView.settings.javaScriptEnabled)
        assertEquals(webview_url, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun hostLinksStayAndOthersGoToAnotherApp() {
        launch()
        // A URL under webview_host returns false, so the WebView loads it itself and no activity
        // starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("$webview_host/route?id=1")))
        assertNull(shadowOf(activity).nextStartedActivity)

        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://bus.example/t?target=external&x=1")))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Only the target=external pair is removed, so "?target=external&x=1" becomes "?&x=1" and
        // the leading '&' stays.
        assertEquals("https://bus.example/t?&x=1", intent.dataString)

        // A URL on another host, even with an explicit port, is passed unchanged to a VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://map.example:443/index.html")))
        assertEquals("https://map.example:443/index.html", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun failedLoadBlanksThePageAndShowsOneMessage() {
        launch()
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // Errors on subresources (mainFrame false) and a main-frame error that arrives after
        // onPageFinished must both be ignored.
        client.onPageStarted(webView, webview_url, null)
        client.onReceivedHttpError(webView, request("$webview_host/a.png", false), httpError(404, "Not Found"))
        client.onReceivedError(webView, request("$webview_host/a.js", false), error)
        client.onPageFinished(webView, webview_url)
        client.onReceivedHttpError(webView, request(webview_url), httpError(404, "Not Found"))
        assertTrue(messages().isEmpty())

        client.onPageStarted(webView, webview_url, null)
        // A main-frame error during a load blanks the page; the later 503 adds no second message,
        // and the text names the first error's description and code.
        client.onReceivedError(webView, request(webview_url), error)
        client.onReceivedHttpError(webView, request(webview_url), httpError(503, "Service Unavailable"))
        assertEquals("<html></html>", shadowOf(webView).lastLoadData.data)
        assertTrue(messages().single().endsWith("Http error: net::ERR_NAME_NOT_RESOLVED (-2)"))
    }

    @Test
    fun loadThatDoesNotFinishIn20SecondsTimesOut() {
        launch()
        val looper = shadowOf(Looper.getMainLooper())
        client.onPageStarted(webView, webview_url, null)
        client.onPageFinished(webView, webview_url)
        // The second onPageStarted restarts the 20 s timer, so one more second (20 s after the
        // first start) shows nothing.
        looper.idleFor(Duration.ofSeconds(19))
        client.onPageStarted(webView, webview_url, null)
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue(messages().isEmpty())
        client.onPageFinished(webView, webview_url)
        looper.idleFor(Duration.ofSeconds(20))
        assertTrue(messages().isEmpty())

        client.onPageStarted(webView, webview_url, null)
        // At 19999 ms there is no message yet; the timeout fires at exactly 20000 ms.
        looper.idleFor(Duration.ofMillis(19999))
        assertTrue(messages().isEmpty())
        looper.idleFor(Duration.ofMillis(1))
        assertTrue(messages().single().endsWith("Http error: ERR_CONNECTION_TIMED_OUT (-1)"))
    }
}

/*
 * Watches WebView page loads. It shows one error snackbar per load when the main page fails or
 * takes more than 20 seconds, and it sends links that leave the host to other apps. onPageStarted
 * resets the flags and arms a timeout on the main-thread handler. onPageFinished marks the load as
 * done, and both the timeout and the error path check that before acting. All callbacks read and
 * write the same flags.
 */
package ee.draderex.regio2025

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.android.material.snackbar.Snackbar

open class RegioWebViewClient : WebViewClient() {
    private val TAG = "RegioWebViewClient"

    /**
     * Set once an error has been shown for the current load, so later errors from that load stay
     * silent.
     */
    private var networkErrorDisplayed = false
    private var isPageLoadingStarted = false
    private var isPageLoadingFinished = false
    private var isPageLoadingTimeout = false
    private val mainThreadHandler: Handler = Handler(Looper.getMainLooper())

    override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
    }

    override fun onPageStarted(webView: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(webView, url, favicon)

        isPageLoadingStarted = true
        isPageLoadingFinished = false
        networkErrorDisplayed = false

        // Drops any timeout from an earlier load so that only the newest start can fire one.
        mainThreadHandler.removeCallbacksAndMessages(null)
        // If 20000 ms pass without onPageFinished, the load counts as timed out and is reported
        // with code -1.
        mainThreadHandler.postDelayed({
            if (!isPageLoadingFinished) {
                isPageLoadingTimeout = true
                displayFailedToLoadErrorMessage(webView, "ERR_CONNECTION_TIMED_OUT", -1)
            }
        }, 20000)
    }

    @JavascriptInterface
    override fun onPageFinished(webView: WebView, url: String?) {
        super.onPageFinished(webView, url)

        isPageLoadingFinished = true
        isPageLoadingTimeout = false
    }

    override fun onReceivedError(webView: WebView, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(webView, request, error)
        // Failures of subresources such as images are ignored. A null request falls through and
        // counts as the main frame.
        if (request?.isForMainFrame == false) return
        displayFailedToLoadErrorMessage(webView, error?.description as String, error!!.errorCode)
    }

    override fun onReceivedHttpError(webView: WebView, request: WebResourceRequest?, error: WebResourceResponse) {
        super.onReceivedHttpError(webView, request, error)
        // Only the page itself counts; for example, a 404 on it shows its reason phrase with
        // (404).
        if (request?.isForMainFrame == false) return

        displayFailedToLoadErrorMessage(webView, error.reasonPhrase, error.statusCode)
    }

    override fun shouldOverrideUrlLoading(webView: WebView?, request: WebResourceRequest): Boolean {
        // Open URLs outside the host in an external app
        val url = request.url.toString()

        // Let the WebView handle the URL only if it belongs to the host domain
        if (!isHostUrl(request.url)) {
            // Removes the marker text before the link goes to another app.
            val url = url.replace("target=external", "")
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = Uri.parse(url)
                webView?.context?.startActivity(intent)
            } catch (ex: Exception) {
                // No app can open the link, or it is malformed; true is still returned, so the
                // WebView does not load it either.
                Log.e(TAG, "Failed to open URL: $url", ex)
            }
            // Indicate that the URL was handled by the Intent
            return true
        }

        // Let the WebView load URLs of the host as usual
        return false
    }

    private fun isHostUrl(uri: Uri): Boolean {
        val hostUri = Uri.parse(webview_host)
        return uri.scheme.equals(hostUri.scheme, ignoreCase = true) &&
            uri.host.equals(hostUri.host, ignoreCase = true) &&
            uri.port == hostUri.port
    }

    private fun displayFailedToLoadErrorMessage(webView: WebView, errorMessage: String, errorCode: Int) {
        // Display only main error
        if (!isPageLoadingFinished && !networkErrorDisplayed) {
            networkErrorDisplayed = true
            // Blanks the view so the half-loaded page does not stay on screen.
            webView.loadData("<html></html>", "text/html", "utf-8")

            val errorString = "Failed to load resource, is your internet connection active? \nHttp error: $errorMessage ($errorCode)"

            Snackbar.make(webView, errorString, Snackbar.LENGTH_LONG).setTextMaxLines(5).show()
        }
    }
}

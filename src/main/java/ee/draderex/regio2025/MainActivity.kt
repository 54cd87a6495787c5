/*
 * Shows the app's single screen: inflates the layout, turns on JavaScript in its WebView, installs
 * the custom client, then loads the start page.
 */
package ee.draderex.regio2025

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

val webview_host = "https://map.example"
/**
 * The query tells the page it runs inside the Android WebView.
 */
val webview_url = "$webview_host/index.html?source=android&source_type=webview&version=9"

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val webView = findViewById<WebView>(R.id.webview)!!
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = RegioWebViewClient()
        webView.loadUrl(webview_url)
    }
}

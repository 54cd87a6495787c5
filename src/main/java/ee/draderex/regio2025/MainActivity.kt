package ee.draderex.regio2025

/**
 * Scheme, host and port here decide which links stay in-app.
 */
val webview_host = "https://map.example"
val webview_url = "$webview_host/index.html?source=android&source_type=webview&version=9"

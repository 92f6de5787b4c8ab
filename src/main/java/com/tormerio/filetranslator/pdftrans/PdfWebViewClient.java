/*
 * When the page finishes, injects script that passes the whole document's HTML to HTMLOUT.showHTML
 * and scrolls halfway down. Every link navigation is blocked because shouldOverrideUrlLoading
 * always returns true.
 */
package com.tormerio.filetranslator.pdftrans;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PdfWebViewClient extends WebViewClient {

    @Override
    public final void onPageFinished(WebView view, String url) {
        // hand the page html to the HTMLOUT bridge
        view.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");

        view.scrollTo(0, view.getContentHeight() / 2);
        Log.e("heightis", "" + view.getContentHeight() / 2);
    }

    @Override
    public final void onPageStarted(WebView webView, String url,
                              Bitmap bitmp) {

    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        return true;
    }
}

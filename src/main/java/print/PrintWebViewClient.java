package print;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Page events of a print job's off-screen WebView: once the page has loaded, it is printed.
 */
public final class PrintWebViewClient extends WebViewClient {
    public final PdfPrintJob job;

    public PrintWebViewClient(PdfPrintJob job) {
        this.job = job;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        job.print();
    }
}

/*
 * Shows a URL in a modal in-app browser dialog through the J2ME Item interface. setLabel takes the
 * URL, and setDefaultCommand sets the three texts the dialog uses, chosen by the command's
 * priority. The dialog is built on the UI thread of the shared activity. It holds a
 * JavaScript-enabled WebView, a spinner shown while each page loads, a Back button for web history
 * and a Close button. The back key and outside touches do not dismiss it; the Close button does.
 * Texts should be set before setLabel so that they appear on the buttons and in the first title.
 */
package com.valvoro.client.j2me.window.browser;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valvoro.client.android.app.J2ABMIDletActivity;
import com.valvoro.client.android.app.R;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.midlet.MIDlet;

public class BrowserPopup extends Item
{
    /**
     * Command priorities that setDefaultCommand maps to the loading text and the two button
     * captions.
     */
    private static final int IDX_LOADING = 0;
    private static final int IDX_BACK = 1;
    private static final int IDX_CLOSE = 2;

    /**
     * Default texts, used until setDefaultCommand replaces them.
     */
    String loadingLabel = "Loading...";
    String btnBackLabel = "Back";
    String btnCloseLabel = "Close";

    @Override
    public void init(MIDlet midlet, ViewGroup parent) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setLabel(final String url) {
        J2ABMIDletActivity.DEFAULT_ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                J2ABMIDletActivity.DEFAULT_ACTIVITY.sendAnalyticsEvent("browser_popup", "show_popup_browser", url, null);
                final Dialog dialog = new Dialog(J2ABMIDletActivity.DEFAULT_ACTIVITY);
                dialog.setContentView(R.layout.browserpopup);

                final WebView webView = (WebView)dialog.findViewById(R.id.browerPUWebView);
                final ProgressDialog progressDialog = new ProgressDialog(J2ABMIDletActivity.DEFAULT_ACTIVITY);
                progressDialog.setIndeterminate(true);
                // The spinner cannot be cancelled, so it is hidden only when onPageFinished runs.
                progressDialog.setCancelable(false);
                progressDialog.setMessage(loadingLabel);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Wrap-content sizing keeps the spinner dialog as small as its content.
                progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                dialog.setTitle(loadingLabel);
                webView.loadUrl(url);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        progressDialog.show();
                        dialog.setTitle(loadingLabel);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Loading each link in this WebView and returning true keeps navigation
                        // inside the dialog instead of handing it to another app.
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Replaces the loading text with the finished page's title.
                        dialog.setTitle(view.getTitle());
                        progressDialog.dismiss();
                    }
                });

                Button btnBack = (Button)dialog.findViewById(R.id.browserPUbtnBack);
                btnBack.setText(btnBackLabel);
                btnBack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // On the first page there is no history, so Back does nothing.
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                    }
                });

                Button btnClose = (Button)dialog.findViewById(R.id.browserPUbtnClose);
                btnClose.setText(btnCloseLabel);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Together with the non-cancelable spinner, this leaves Close as the only way to
                // leave the popup.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    @Override
    public void setDefaultCommand(Command cmd) {
        // Priorities other than 0, 1 and 2 are ignored; e.g. a command of priority 2 labelled
        // "Done" makes the close button read "Done".
        switch (cmd.getPriority()) {
            case IDX_LOADING:
                loadingLabel = cmd.getLabel();
                break;
            case IDX_BACK:
                btnBackLabel = cmd.getLabel();
                break;
            case IDX_CLOSE:
                btnCloseLabel = cmd.getLabel();
                break;
        }
    }
}

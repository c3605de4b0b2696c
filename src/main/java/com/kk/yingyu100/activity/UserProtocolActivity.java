/*
 * Shows the user protocol page in a WebView with JavaScript on, and a back button that closes the
 * screen. Plain http requests from the page are checked against a host list from AppUtils. When no
 * entry matches, the request gets an empty response. JavaScript alerts and confirms appear as the
 * app's AlertDialog. Night mode keeps the one layout and only recolours the title text and the
 * back button background.
 */
package com.kk.yingyu100.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.kk.yingyu100.R;
import com.kk.yingyu100.stats.Analytics;
import com.kk.yingyu100.utils.AppUtils;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.view.AlertDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserProtocolActivity extends BaseActivity implements View.OnClickListener {

    private Button backButton;
    private WebView webView;
    /**
     * Host suffixes that plain http requests may reach. An empty list turns blocking off.
     */
    private List<String> allowedHosts;
    private static final String PROTOCOL_URL = "https://legal.example/lisence-mobile.html";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
        backButton = findViewById(R.id.button_back);
        webView = findViewById(R.id.web_content);
        backButton.setOnClickListener(this);
        // The host list is loaded before the page, so the interceptor has it from the first
        // request.
        allowedHosts = AppUtils.getAllowedHosts(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ProtocolWebViewClient());
        webView.setWebChromeClient(new JsChromeClient());
        webView.loadUrl(PROTOCOL_URL);
        if(!UiUtil.isDayMode(this)) {
            ((TextView)findViewById(R.id.setting_about_title)).setTextColor(getResources().getColor(R.color.window_bar_text_color_night));
            findViewById(R.id.button_back).setBackgroundResource(R.drawable.selector_title_back_night);
        }
    }

    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this,"user_protocol_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)){
            finish();
        }

    }

    /**
     * Blocks plain http requests whose host is not in the allowed host list.
     */
    private class ProtocolWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Pattern pattern = Pattern.compile("^(http://)([^/]*)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(url);
            String host = "";
            if (matcher.find()) {
                host = matcher.group(2);
            }
            if (!TextUtils.isEmpty(host)) {
                if (allowedHosts.size() > 0) {
                    for (String allowedHost : allowedHosts) {
                        if (host.endsWith(allowedHost)) {
                            return null;
                        }
                    }
                    // No entry matched, so an empty response with no MIME type, encoding or data
                    // is served instead of the real one.
                    return new WebResourceResponse(null, null, null);
                }
            }
            return null;
        }
    }

    /**
     * Shows the page's JavaScript alert and confirm dialogs as the app's own dialog; each JsResult
     * gets one answer.
     */
    class JsChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog dlg = new AlertDialog(UserProtocolActivity.this);
            dlg.setTitle(message);
            // An alert has only an OK button. Dismissing the dialog is wired to its own listener
            // as well.
            dlg.setShowCancel(false);
            dlg.setOkText(R.string.ok);
            dlg.setOnOkClickListener(new JsConfirmClickListener(this, result, dlg));
            dlg.setOnCancelListener(new JsCancelListener(this, result));
            dlg.show();
            // Returning true tells the WebView the app shows the dialog itself. The page's script
            // waits until the JsResult is answered.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            AlertDialog dlg = new AlertDialog(UserProtocolActivity.this);
            dlg.setTitle(message);
            dlg.setOkText(R.string.ok);
            dlg.setCancelText(R.string.cancel);
            // OK, the cancel button and dismissing the dialog each have a listener, so every way
            // out of the dialog reaches the JsResult.
            dlg.setOnOkClickListener(new JsConfirmListener(this, result, dlg));
            dlg.setOnCancelClickListener(new JsCancelClickListener(this, result, dlg));
            dlg.setOnCancelListener(new JsDialogCancelListener(this, result));
            dlg.show();
            return true;
        }
    }
}

/*
 * Shows a web page in a WebView; the launching Intent supplies the address ("url") and a mode
 * ("clientAction"). The mode is compared with Action.Step ordinals and decides three things: how
 * links are followed, what the back key does, and which purchase-handler callback fires when the
 * user leaves. Pages report results by calling onCallback through a JavaScript bridge registered
 * on this activity. Their JSON result is read against the ACTION_WEB and CODE_WEB constants, which
 * are a separate numbering from Action.Step.
 */
package com.velvorix.support.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velvorix.support.R;
import com.velvorix.support.base.Action;
import com.velvorix.support.components.GameDialog;
import com.velvorix.support.components.GameSupport;
import com.velvorix.support.utils.FormatUtil;
import com.velvorix.support.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GameBrowserAcitivity extends Activity {

    /**
     * Action numbers that pages send in onCallback's JSON. A value of 0 is also the fallback for a
     * missing "clientAction" extra and for a missing "code" field.
     */
    private final int ACTION_WEB_DEFAULT = 0;
    @SuppressWarnings("unused")
    private final int ACTION_WEB_SIGNIN_CR = 1;
    private final int ACTION_WEB_PAY_MYCARD = 2;
    private final int ACTION_WEB_PAY_EC = 3;
    private final int ACTION_WEB_PAY_EB = 4;
    /**
     * A page result counts as success only when its code is exactly 200; any other code, including
     * a missing one read as 0, goes to onError.
     */
    private final int CODE_WEB_SUCCESSS = 200;
    @SuppressWarnings("unused")
    private final int CODE_WEB_CACNEL = 201;
    @SuppressWarnings("unused")
    private final int CODE_WEB_ERROR = 202;

    private WebView mWebView;

    private String url;
    private String packageName;
    /**
     * Mode passed in by the caller. It is read by the link handler, the back key and the exit
     * dialog.
     */
    private int clientAction;

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        clientAction = intent.getIntExtra("clientAction", ACTION_WEB_DEFAULT);
        url = intent.getStringExtra("url");
        LogUtil.d("url = " + url);
        setContentView(R.layout.velvorix_support_browser_layout);
        mWebView = findViewById(R.id.wv_browser);
        // With no WebView in the layout or an empty url, nothing is loaded, but the activity stays
        // open and the back key still closes it.
        if (null == mWebView || FormatUtil.isEmpty(url)) {
            return;
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("url = " + url);
                if (clientAction == Action.Step.MYCARD_WEB_PAY.ordinal()) {
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        handleIntent(url);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    mWebView.loadUrl(url);
                    return true;
                }
            }
        });
        // JavaScript must be enabled for page scripts to reach the bridge. Only methods marked
        // @JavascriptInterface, here onCallback, can be called through it.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(this, "EglsBrowserCallback");
        mWebView.loadUrl(url);
    }

    private void handleIntent(String url) {
        LogUtil.d("url = " + url);
        packageName = null;
        try {
            Intent intent;
            if (url.startsWith("intent://")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // The package is recorded before startActivity so that, if no installed app can
                // handle the link, handleCatch can open that package's store page.
                packageName = intent.getPackage();
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            startActivity(intent);
        } catch (Exception e) {
            handleCatch(e);
        }
    }

    private void handleCatch(Exception ex) {
        if (packageName != null) {
            toGooglePlay(packageName);
        } else {
            Toast.makeText(GameBrowserAcitivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries the market: scheme first; if no app handles it, falls back to the https store page in
     * any browser.
     */
    private void toGooglePlay(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back press, not on key repeats. Rating, fan-page and promotion
        // modes return their matching FINISH ordinal as the result code and close; the three
        // web-pay modes ask for confirmation first; any other mode just closes. The method returns
        // true for every key, so the default key handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (clientAction == Action.Step.APP_RATING.ordinal()) {
                setResult(Action.Step.APP_RATING_FINISH.ordinal());
                finish();
            } else if (clientAction == Action.Step.FACEBOOK_JOIN_FANS.ordinal()) {
                setResult(Action.Step.FACEBOOK_JOIN_FANS_FINISH.ordinal());
                finish();
            } else if (clientAction == Action.Step.LINE_PROMOTION.ordinal()) {
                setResult(Action.Step.LINE_PROMOTION_FINISH.ordinal());
                finish();
            } else if (clientAction == Action.Step.MYCARD_WEB_PAY.ordinal()) {
                showExitDialog();
            } else if (clientAction == Action.Step.EC_WEB_PAY.ordinal()) {
                showExitDialog();
            } else if (clientAction == Action.Step.EB_WEB_PAY.ordinal()) {
                showExitDialog();
            } else {
                finish();
            }
        }
        return true;
    }

    /**
     * Called by page scripts on a WebView background thread. {"action":3,"code":200} calls
     * onFinish and closes; {"action":2,"code":500} calls onError with "Web Pay Code Error(500)".
     * Any other action skips the switch and just closes, and JSON that cannot be parsed also
     * closes, so every callback ends the activity.
     */
    @JavascriptInterface
    public void onCallback(String result) {
        LogUtil.d("result = " + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int action = jsonObject.optInt("action", ACTION_WEB_DEFAULT);
            int code = jsonObject.optInt("code", ACTION_WEB_DEFAULT);
            switch (action) {
                case ACTION_WEB_PAY_MYCARD:
                case ACTION_WEB_PAY_EC:
                case ACTION_WEB_PAY_EB:
                    if (code == CODE_WEB_SUCCESSS) {
                        if (GameSupport.getInstance().isHaveSDKPurchaseHandler()) {
                            GameSupport.getInstance().getSDKPurchaseHandler().onFinish(this, true);
                        }
                    } else {
                        if (GameSupport.getInstance().isHaveSDKPurchaseHandler()) {
                            GameSupport.getInstance().getSDKPurchaseHandler().onError(this, true, "Web Pay Code Error(" + code + ")", true);
                        }
                    }
                    finish();
                    break;
            }
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch, so the user must choose one
     * of the two buttons. Confirming reports to the purchase handler and closes; cancelling only
     * hides the dialog and leaves the page open.
     */
    private void showExitDialog() {
        String title = "提示";
        String message = "您是否要返回應用？";
        String okString = "確認";
        String cancelString = "取消";
        GameDialog.Builder builder = new GameDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Leaving a MyCard payment is reported as finished; leaving an EC or EB payment is
                // reported as cancelled. Other modes report nothing before closing.
                if (clientAction == Action.Step.MYCARD_WEB_PAY.ordinal()) {
                    if (GameSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        GameSupport.getInstance().getSDKPurchaseHandler().onFinish(GameBrowserAcitivity.this, true);
                    }
                } else if (clientAction == Action.Step.EC_WEB_PAY.ordinal()) {
                    if (GameSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        GameSupport.getInstance().getSDKPurchaseHandler().onCancel(GameBrowserAcitivity.this, true);
                    }
                } else if (clientAction == Action.Step.EB_WEB_PAY.ordinal()) {
                    if (GameSupport.getInstance().isHaveSDKPurchaseHandler()) {
                        GameSupport.getInstance().getSDKPurchaseHandler().onCancel(GameBrowserAcitivity.this, true);
                    }
                }
                finish();
            }
        });
        builder.setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}

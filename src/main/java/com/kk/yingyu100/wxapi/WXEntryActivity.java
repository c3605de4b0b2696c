/*
 * Receives WeChat's responses to sign-in and share requests and turns them into app actions or
 * toasts. onCreate and onNewIntent pass the incoming intent to IWXAPI.handleIntent, which calls
 * back onResp.
 */
package com.kk.yingyu100.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kk.yingyu100.R;
import com.kk.yingyu100.utils.UiUtil;
import com.kk.yingyu100.utils.net.login.WXInstance;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat calls this screen with its answer: a sign-in code, exchanged for the token by
 * WXInstance.getAccessToken off the main thread, or the result of a share, shown as a toast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        api.handleIntent(getIntent(), this);
        // The activity closes as soon as the intent is handed on, so it never shows a screen of
        // its own.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent rather than the one that first created the
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // A sign-in code arrives only with ERR_OK.
                final String code = ((SendAuth.Resp) resp).code;
                // The token request goes on its own thread so the main thread is not blocked.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WXInstance.getInstance().getAccessToken(code);
                    }
                }).start();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                UiUtil.showShortToastRes(getApplicationContext(), R.string.login_weixin_cancle);
            } else {
                UiUtil.showShortToastRes(getApplicationContext(), R.string.login_weixin_fail);
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            UiUtil.showShortToastRes(getApplicationContext(), R.string.share_success);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            UiUtil.showShortToastRes(getApplicationContext(), R.string.share_cancel);
        } else {
            UiUtil.showShortToastRes(getApplicationContext(), R.string.share_faild);
        }
    }
}

/*
 * Stand-in for the WeChat open SDK (libammsdk, not served by any registry). It acts as an installed
 * WeChat: a sign-in request makes a user and answers with a code for it; a share request is checked
 * and answered. Answers reach the app as the real SDK sends them, by starting the app's
 * <package>.wxapi.WXEntryActivity, whose handleIntent hands them to its onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {
    private static final String TYPE = "_wxapi_command_type";
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String AUTH_CODE = "_wxapi_sendauth_resp_token";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // This stub ignores appId and checkSignature.
        return new Api(context);
    }

    private static class Api implements IWXAPI {
        private Context context;
        private String registered;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            registered = appId;
            return true;
        }

        @Override
        public void unregisterApp() {
            registered = null;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true in this stub, unlike the WeChat SDK, which reports whether WeChat is
            // installed.
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            // A fixed value here, where the WeChat SDK reads it from the installed WeChat.
            return 0x21020001;
        }

        @Override
        public boolean openWXApp() {
            return registered != null;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (context == null || registered == null) {
                return false;
            }
            Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(TYPE, req.getType());
            if (req instanceof SendAuth.Req) {
                // the sign-in makes a user; its code is exchanged for a token on the sign-in server
                answer.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
                answer.putExtra(AUTH_CODE, "wx" + UUID.randomUUID().toString().replace("-", ""));
            } else if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                boolean ok = share.message != null && share.message.mediaObject != null
                        && share.message.mediaObject.checkArgs();
                answer.putExtra(ERR_CODE, ok ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_SENT_FAILED);
            } else {
                return false;
            }
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(TYPE)) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra(TYPE, 0) == SendAuth.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(AUTH_CODE);
                resp = auth;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }

        @Override
        public void detach() {
            context = null;
        }
    }
}

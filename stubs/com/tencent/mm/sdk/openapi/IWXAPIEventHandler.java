/* Stand-in for the WeChat open SDK (libammsdk, not served by any registry): receives WeChat's answers in the app's wxapi.WXEntryActivity. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}

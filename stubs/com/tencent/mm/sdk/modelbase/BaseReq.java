/* Stand-in for the WeChat open SDK (libammsdk, not served by any registry): a request to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}

package com.kk.yingyu100.utils.net.login;

import com.kk.yingyu100.utils.net.Resp;

/**
 * Reply of the auth server's phone calls (code, verify, login, set password): data is a string
 * ("true", or the access token after a login).
 */
public class PhoneResp extends Resp {
    /**
     * Always text: a yes arrives as the string "true".
     */
    private String data;

    public String getData() {
        return data;
    }
}

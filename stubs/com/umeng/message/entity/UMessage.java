/* Stand-in for the Umeng push SDK 3.x (not served by any registry): a push message as the SDK hands it to the app's handlers. */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public String message_id;
    public String display_type;
    public String title;
    public String text;
    public String custom;

    /** Reads the SDK's message JSON: {"msg_id", "display_type", "body": {"title", "text", "custom"}}. */
    public UMessage(JSONObject json) throws JSONException {
        message_id = json.optString("msg_id");
        display_type = json.optString("display_type");
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title");
        text = body.optString("text");
        custom = body.optString("custom");
    }
}

/* Stand-in for the Umeng push SDK (com.umeng.message.entity.UMessage): only the members this app calls. */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** A push message as the push service sends it: {"msg_id", "body": {"title", "text", "after_open", "url"}}. */
public class UMessage {

    public String title;
    public String text;
    /** What a tap does: "go_app", "go_url", ... */
    public String after_open;
    public String url;

    public UMessage(JSONObject json) throws JSONException {
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title");
        text = body.optString("text");
        after_open = body.optString("after_open");
        url = body.optString("url");
    }
}

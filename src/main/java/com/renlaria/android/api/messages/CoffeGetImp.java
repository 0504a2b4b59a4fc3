/*
 * Builds a messages.get request with a filter value, photo sizes, an offset and name and photo
 * fields, then turns the JSON reply into a MessagesGetHistory.Result. The parse step builds
 * Message objects from the response, reverses their order and copies the skipped and unread
 * counts. Any parse failure is logged and null is returned in place of a result.
 */
package com.renlaria.android.api.messages;

import com.renlaria.android.Log;
import com.renlaria.android.Message;
import com.renlaria.android.api.APIUtils;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.Parser;
import com.renlaria.android.data.VKList;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class CoffeGetImp extends VKAPIRequest {

    public static class Result {

        public VKList<Message> msgs;
        public int offset;
        public int unread;
    }

    public CoffeGetImp(int offset) {
        super("messages.get");
        param("filters", 8)
                .param("photo_sizes", 1)
                .param("offset", offset);

        param("fields", "first_name,last_name,photo_100,photo_50");
    }

    @Override
    public Object parse(JSONObject o) {
        try {
            // With a null response array and a callback set, parsing is skipped and a result with
            // no messages is returned.
            if ((APIUtils.unwrapArray(o, "response").array == null) && callback != null) {
                MessagesGetHistory.Result res = new MessagesGetHistory.Result();
                res.msgs = new VKList<>();
                return res;
            }
            VKList<Message> list = new VKList<>(o.getJSONObject("response"), new Parser() {
                @Override
                public Message parse(JSONObject o) throws JSONException {
                    return new Message(o);
                }
            });
            // The stored list runs in the opposite order to the response array.
            Collections.reverse(list);
            MessagesGetHistory.Result res = new MessagesGetHistory.Result();
            res.msgs = list;
            // optInt makes a missing skipped or unread value read as 0 rather than throw.
            res.offset = o.getJSONObject("response").optInt("skipped");
            res.unread = o.getJSONObject("response").optInt("unread");
            return res;
        } catch (Exception x) {
            Log.w("vk", x);
            return null;
        }
    }
}

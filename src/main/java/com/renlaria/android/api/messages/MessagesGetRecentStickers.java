/*
 * Requests messages.getRecentStickers and turns the reply into a list of integer sticker ids.
 */
package com.renlaria.android.api.messages;

import com.renlaria.android.Log;
import com.renlaria.android.api.VKAPIRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagesGetRecentStickers extends VKAPIRequest<List<Integer>> {
    public MessagesGetRecentStickers() {
        super("messages.getRecentStickers");
    }

    @Override
    public List<Integer> parse(JSONObject r) {
        try {
            ArrayList<Integer> stickers=new ArrayList<Integer>();
            // A missing response object or sticker_ids array, or a non-integer entry, throws, so
            // the method returns null rather than a partial list.
            JSONArray array=r.getJSONObject("response").getJSONArray("sticker_ids");
            for(int i=0;i<array.length();i++)
                stickers.add(array.getInt(i));
            return stickers;
        } catch (Exception x) {
            Log.w("vk", x);
            return null;
        }
    }
}

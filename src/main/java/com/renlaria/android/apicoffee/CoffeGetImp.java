/*
 * Builds a messages.get request and turns its response into a MessagesGetHistory.Result holding
 * the message list in reversed order plus skipped and unread counts.
 */
package com.renlaria.android.apicoffee;

import com.renlaria.android.Log;
import com.renlaria.android.Message;
import com.renlaria.android.api.APIUtils;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.api.messages.MessagesGetHistory;
import com.renlaria.android.data.Parser;
import com.renlaria.android.data.VKList;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class CoffeGetImp extends VKAPIRequest {

	@Override
	public Object parse(JSONObject r) {
		MessagesGetHistory.Result res = null;
		try {
			// With a callback set and no array under "response", an empty list is returned instead
			// of parsing.
			if(APIUtils.unwrapArray(r, "response").array==null && callback!=null){
				res = new MessagesGetHistory.Result();
				res.msgs = new VKList<Message>();
				return res;
			}
			VKList<Message> list=new VKList<Message>(r.getJSONObject("response"), new Parser(){
				public Message parse(JSONObject o) throws JSONException{
					return new Message(o);
				}
			});
			// Reverses the order in which messages arrive in the response.
			Collections.reverse(list);
			res = new MessagesGetHistory.Result();
			res.msgs = list;
			// optInt yields 0 when "skipped" or "unread" is absent.
			res.offset = r.getJSONObject("response").optInt("skipped");
			res.unread = r.getJSONObject("response").optInt("unread");
		} catch (Exception x){
			Log.w("vk", x);
			res = null;
		}
		return res;
	}
	
	public CoffeGetImp(int offset) {
		super("messages.get");
		param("filters",  8).param("photo_sizes", 1).param("offset", offset);
		param("fields",  "first_name,last_name,photo_100,photo_50");
	}

	public static class Result {
		public int offset;
		public VKList<Message> msgs;
		public int unread;
	}

}

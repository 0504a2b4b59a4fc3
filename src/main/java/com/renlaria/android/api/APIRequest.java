/*
 * Base for API calls: a subclass gives the method name, fills params and parses the reply. Callers
 * chain setCallback, wrapProgress and persist, then call exec() to run on the shared pool with the
 * result posted to a looper, or execSync/execSyncWithResult on the current thread. perform() turns
 * the server's error object and any exception into a VKErrorResponse. Unless cancel() was called,
 * deliver() routes the result to the callback and then to the matching persist runnable.
 */
package com.renlaria.android.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.renlaria.android.Global;
import com.renlaria.android.Log;
import com.renlaria.android.R;
import com.renlaria.android.ViewUtils;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class APIRequest<T> {

	public static class ErrorResponse {
		public int code;
		public String message;

		public ErrorResponse(int code, String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public String toString() {
			return code + " " + message;
		}
	}

	public static final String API_VERSION = "5.29";
	/**
	 * Cached pool: idle threads are reused and new ones made on demand, so concurrent requests
	 * don't wait for each other.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	protected Callback<T> callback;
	protected final String method;
	/**
	 * Insertion-ordered, so parameters reach the body in the order they were added.
	 */
	protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();
	private Context progressContext;
	private ProgressDialog progress;
	private Runnable persistSuccess, persistFail;
	/**
	 * Volatile because cancel() and deliver() may run on different threads.
	 */
	private volatile boolean canceled;

	protected APIRequest(String method) {
		this.method = method;
	}

	public abstract T parse(JSONObject response);

	public APIRequest<T> setCallback(Callback<T> callback) {
		this.callback = callback;
		return this;
	}

	public APIRequest<T> wrapProgress(Context context) {
		progressContext = context;
		return this;
	}

	/**
	 * Runnables run after the callback: onSuccess for a good result, onFail for an error.
	 */
	public APIRequest<T> persist(Runnable onSuccess, Runnable onFail) {
		persistSuccess = onSuccess;
		persistFail = onFail;
		return this;
	}

	public APIRequest<T> exec() {
		return exec(Looper.getMainLooper());
	}

	/**
	 * Like exec(), posts the result to the main looper.
	 */
	public APIRequest<T> exec(Context context) {
		return exec(Looper.getMainLooper());
	}

	public APIRequest<T> exec(View view) {
		return exec(Looper.getMainLooper());
	}

	/**
	 * The progress dialog is shown here on the calling thread, so with wrapProgress set exec is
	 * called from the UI thread. The dialog is dismissed on the looper before the callback runs.
	 */
	public APIRequest<T> exec(Looper looper) {
		final Handler handler = new Handler(looper);
		if (progressContext != null) {
			progress = new ProgressDialog(progressContext);
			progress.setMessage(progressContext.getString(R.string.loading));
			progress.setCancelable(false);
			progress.show();
		}
		executor.execute(new Runnable() {
			public void run() {
				final Object result = perform();
				handler.post(new Runnable() {
					public void run() {
						ViewUtils.dismissDialogSafety(progress);
						deliver(result);
					}
				});
			}
		});
		return this;
	}

	public boolean execSync() {
		// Blocks the calling thread for the network call, so this and execSyncWithResult belong on
		// worker threads; returns whether the result was not an error.
		return deliver(perform());
	}

	public T execSyncWithResult() {
		Object result = perform();
		deliver(result);
		// Errors still reach the callback first, then null is returned.
		return result instanceof VKAPIRequest.VKErrorResponse ? null : (T) result;
	}

	public void cancel() {
		// Only suppresses delivery and the persist runnables; a network call already started still
		// completes.
		canceled = true;
		ViewUtils.dismissDialogSafety(progress);
	}

	private Object perform() {
		try {
			JSONObject reply = new JSONObject(send());
			if (reply.has("error")) {
				JSONObject error = reply.getJSONObject("error");
				// A missing error_code or error_msg becomes 0 or "".
				return new VKAPIRequest.VKErrorResponse(error.optInt("error_code"), error.optString("error_msg"));
			}
			return parse(reply);
		} catch (Exception x) {
			Log.w("vk", x);
			// Any exception, including an unset server or bad JSON, becomes code -1. A null
			// message turns into the string "null", which SimpleCallback replaces with its generic
			// text because of the -1 code.
			return new VKAPIRequest.VKErrorResponse(-1, String.valueOf(x.getMessage()));
		}
	}

	private boolean deliver(Object result) {
		boolean ok = !(result instanceof VKAPIRequest.VKErrorResponse);
		// A canceled request still reports success or failure to execSync.
		if (canceled)
			return ok;
		if (callback != null) {
			if (ok)
				callback.success((T) result);
			else
				callback.fail((VKAPIRequest.VKErrorResponse) result);
		}
		Runnable after = ok ? persistSuccess : persistFail;
		if (after != null)
			after.run();
		return ok;
	}

	private String send() throws Exception {
		// Works on a copy so the token and version are never added to params itself.
		Map<String, String> all = new LinkedHashMap<>(params);
		// The token is sent only when one exists; v is always added last with API_VERSION.
		if (Global.accessToken != null)
			all.put("access_token", Global.accessToken);
		all.put("v", API_VERSION);
		return APIUtils.post(APIUtils.getServer() + "/method/" + method, all);
	}
}

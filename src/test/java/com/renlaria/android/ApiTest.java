/*
 * Checks that a failing API request ends in its fail callback on the main thread, whether the stub
 * server sends an API error or no server is listening. execAndWait records the error and the
 * thread in the callback, and waitFor idles the main looper until error is set.
 */
package com.renlaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.renlaria.android.api.Callback;
import com.renlaria.android.api.ResultlessAPIRequest;
import com.renlaria.android.api.VKAPIRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	private VKAPIRequest.VKErrorResponse error;
	private Thread thread;

	private void execAndWait(String method) throws InterruptedException {
		new ResultlessAPIRequest(method).setCallback(new Callback<Boolean>() {
			public void success(Boolean result) {
			}

			public void fail(VKAPIRequest.VKErrorResponse e) {
				error = e;
				thread = Thread.currentThread();
			}
		}).exec();
		AuthTest.waitFor(() -> error != null);
		assertSame(Looper.getMainLooper().getThread(), thread);
	}

	@Test
	public void apiErrorReplyReachesFail() throws Exception {
		ApiServer server = AuthTest.startApiServer();
		try {
			// With no token, the stub answers the call with error 5.
			Global.accessToken = null;
			execAndWait("fave.removeUser");
			assertEquals(5, error.getCodeValue());
			assertEquals("User authorization failed", error.message);
		} finally {
			server.stop();
		}
	}

	@Test
	public void unreachableServerReachesFail() throws Exception {
		// Binding port 0 and closing the socket gives a port that was just free, so the connection
		// is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		SPGet.DEF().edit().putString("api_server", "http://127.0.0.1:" + port).commit();
		execAndWait("users.get");
		// The test expects -1 for a request that got no reply, unlike the 5 that comes from the
		// server above.
		assertEquals(-1, error.getCodeValue());
	}
}

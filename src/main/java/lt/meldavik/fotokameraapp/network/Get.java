/*
 * Performs a one-shot HTTP GET on a new background thread and reports the outcome through the
 * events callback. The response body goes to recponce, and protocol or I/O failures go to error.
 * Both callbacks run on the worker thread, not the caller's.
 */
package lt.meldavik.fotokameraapp.network;

import android.util.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class Get {

	/**
	 * The constructor returns at once; the request starts as soon as the object is built.
	 */
	public Get(final String url, final events listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
                HttpParams httpParams = new BasicHttpParams();
                // Both the connect and the read timeouts are one second, so slow hosts are
                // reported as failures quickly.
                HttpConnectionParams.setConnectionTimeout(httpParams, 1000); // 1000  =  1s
                HttpConnectionParams.setSoTimeout(httpParams, 1000); // 1000  =  1s
                HttpClient client = new DefaultHttpClient(httpParams);

				// Making HTTP request
				try {
					HttpGet httpGet = new HttpGet(url);
					// Making HTTP Request
					ResponseHandler<String> handler = new BasicResponseHandler();
					// BasicResponseHandler returns the body as a string and throws a
					// ClientProtocolException subtype for non-2xx statuses, so an error status
					// also ends in error().
					String responseBody = client.execute(httpGet, handler);
					try {
						listener.recponce(responseBody);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.e("RRRR", "EEEEEEEEEE");
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					try {
						listener.error();
						Log.e("RRRR", "8888");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
					try {
						listener.error();
						Log.e("RRRR", "9999");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				} finally {
					// Runs on success and on every failure path, releasing the client's
					// connections once the callbacks have returned.
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/**
	 * Callbacks may throw JSONException; Get catches and prints it, so it doesn't end the thread.
	 */
	public interface events {
		public void recponce(String state) throws JSONException;

		public void error() throws JSONException;
	}

}

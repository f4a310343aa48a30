/*
 * Wraps one shared loopj AsyncHttpClient for asynchronous GET and POST calls and adds a blocking
 * form POST on a separate Apache client. asyncGet and asyncPost first check connectivity; when
 * offline they show a toast and return without calling the handler. The get overloads skip that
 * check and send directly. All async calls share the client's 30-second timeout and can be
 * cancelled together through cancelAsyncRequests.
 */
package com.valritia.productions.gardenworld.maas.common;

import android.content.Context;
import android.util.Log;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HttpClientUtil class
 * 
 */
public class HttpClientUtil {

	private static final String Tag = "HttpClientUtil";
	// loopj 1.4.4 runs all requests in one HttpContext, where one can read another's released connection: a context each
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient c, HttpContext shared, HttpUriRequest request, String contentType,
				ResponseHandlerInterface handler, Context context) {
			// The new context takes the shared one as parent, so each request writes its own
			// attributes while still reading defaults from the shared context.
			return super.sendRequest(c, new BasicHttpContext(shared), request, contentType, handler, context);
		}
	};

	static {

		// 30000 ms, applied to every request sent through this client.
		client.setTimeout(1000 * 30);
	}

	public static void asyncGet(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// When offline the handler gets no callback at all, so callers must not wait on it.
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			CommonTools.showShortToast(BaseApplication.getInstance(),
					"未打开网络链接");

			return;
		}

		Log.i(Tag, url + "\n :" + (null == params ? "" : params.toString()));
		client.get(url, params, responseHandler);
	}

	public static void asyncPost(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			CommonTools.showShortToast(BaseApplication.getInstance(),
					"未打开网络链接");
			return;
		}

		Log.i(Tag, url + "\n :" + (null == params ? "" : params.toString()));
		client.post(url, params, responseHandler);
	}

	/**
	 * No network check here: any connection failure is left to the handler.
	 */
	public static void get(String urlString, AsyncHttpResponseHandler res) {
		Log.i(Tag, urlString);
		client.get(urlString, res);
	}

	public static void get(String urlString, JsonHttpResponseHandler res) {
		Log.i(Tag, urlString);
		client.get(urlString, res);
	}

	public static void get(String urlString, RequestParams params,
			JsonHttpResponseHandler res) {

		Log.i(Tag, urlString + "\n :" + (null == params ? "" : params.toString()));
		client.get(urlString, params, res);
	}

	public static void get(String uString, BinaryHttpResponseHandler bHandler) {
		Log.i(Tag, uString);
		client.get(uString, bHandler);
	}

	/**
	 * Shared instance, so settings changed through it affect every call made by this class.
	 */
	public static AsyncHttpClient getClient() {
		return client;
	}

	/**
	 * Blocks until the reply arrives, so it must run off the main thread, where Android forbids
	 * network use. It returns the UTF-8 body only for status 200; any other status, including
	 * other 2xx codes, and any I/O error give "".
	 */
	public static String syncPost(String url, List<NameValuePair> params) {
		String data = "";

		// A new client for each call, separate from the shared async client and its timeout.
		HttpClient client = new DefaultHttpClient();

		HttpPost req = new HttpPost(url);

		try {
			req.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpResponse res = client.execute(req);

			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				data = EntityUtils.toString(res.getEntity(), "UTF-8");
			}

		} catch (UnsupportedEncodingException e) {
			Log.e(Tag, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.e(Tag, e.getMessage());
		} catch (IOException e) {
			Log.e(Tag, e.getMessage());
		}

		return data;
	}

	public static void cancelAsyncRequests(Boolean bool) {
		// Cancels the async requests tied to the application context; the flag is loopj's
		// mayInterruptIfRunning.
		client.cancelRequests(BaseApplication.getInstance(), bool);
	}
}

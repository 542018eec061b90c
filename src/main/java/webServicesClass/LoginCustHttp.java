package webServicesClass;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Requests to the login server, whose pages are named relative to BASE_URL.
 */
public class LoginCustHttp {

	/** The login server; this machine unless a test or run points it elsewhere. */
	public static String BASE_URL = "http://localhost:8080/";

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(BASE_URL + url, params, responseHandler);
	}
}

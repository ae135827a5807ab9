/*
 * Sends blocking HTTP GET and POST requests and returns the response body as one string. Each
 * request method opens a connection into the shared static field, sets timeouts and headers, and
 * reads the body line by line. It then closes the streams and disconnects in its finally block. A
 * socket timeout returns the empty string and other failures return null, so callers can tell a
 * timeout from any other error. GET also percent-encodes non-ASCII characters of the URL and can
 * attach a stored session cookie.
 */
package com.melredor.zhuanba.api;

import android.util.Log;

import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.utils.StringUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

/**
 * Every request method assigns the same static connection field, so all three are synchronized
 * on the class.
 */
public class HttpHelper {
	
	// Defines constants
	private static final int READ_TIMEOUT_MS = 5 * 1000;
	/**
	 * Both limits are in milliseconds: 5000 ms for connecting and for each read, except where get
	 * shortens the connect limit.
	 */
	private static final int CONNECT_TIMEOUT_MS = 5 * 1000;

	/**
	 * Each request replaces this field and disconnects it in its finally block, so it refers to
	 * the most recent request's connection.
	 */
	private static HttpURLConnection connection = null;
	private static String TAG = "CustomHttpUrlConnection";

	/**
	 * 发送get请求
	 */
	public synchronized static String get(String strURL, BaseActivity activity, boolean useSSL) {
		// Lines are appended without separators, so a body "a\nb" comes back as "ab".
		String result = "";
		URL url = null;

		InputStream input = null;
		InputStreamReader isr = null;
		try {
			// The URL is converted by asciiUrl first, so a raw Chinese query value reaches the URL
			// constructor as UTF-8 escapes.
			url = new URL(asciiUrl(strURL));
			connection = (HttpURLConnection) url.openConnection();

			connection.setDoInput(true);
			// URLs containing this substring get a 3000 ms connect limit instead of 5000 ms; the
			// read limit stays the same.
			if(strURL.contains("zhuankekaiji")){
				connection.setConnectTimeout(3 * 1000);
			}else{
				connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			}
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("contentType", "utf-8");

			// With a null activity there is no preference store to read, so the request goes out
			// without a cookie.
			if (activity != null) {
				// 获取缓存的cookie信息
				String sId = PrefUtils.getString(activity, "s", "");
				// The cookie header is sent only when a stored value exists, and it is sent as
				// ASP.NET_SessionId.
				if (!StringUtils.isEmpty(sId)) {
					connection.setRequestProperty("Cookie", "ASP.NET_SessionId=" + sId);
				}
			}

			connection.connect();

			// For an error status such as 404, HttpURLConnection throws IOException here, so error
			// responses end in the IOException branch and return null.
			input = connection.getInputStream();
			isr = new InputStreamReader(input);
			BufferedReader reader = new BufferedReader(isr);

			String inputLine = null;
			while ((inputLine = reader.readLine()) != null) {
				result += inputLine;
			}

			return result;
		} catch (MalformedURLException e) {
			Log.e(TAG, "get_MalformedURLException:" + e.getMessage());
			return null;
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "get_SocketTimeoutException:" + e.getMessage());
			return "";
		} catch (SSLHandshakeException e) {
			Log.e(TAG, "get_SSLHandshakeException:" + e.getMessage());
			return null;
		} catch (IOException e) {
			Log.e(TAG, "get_IOException:" + e.getMessage());
			return null;
		} catch (Exception e) {
			Log.e(TAG, "get_Exception:" + e.getMessage());
			return null;
		} finally {
			// If a close throws, this return replaces the result already computed, and the caller
			// gets null.
			try {
				if (isr != null) {
					isr.close();
					isr = null;
				}
				if (input != null) {
					input.close();
					input = null;
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				return null;
			}
		}
	}

	/**
	 * 发送post方法请求
	 * 
	 * @param addr
	 *            请求地址
	 * @param params
	 *            表单参数
	 * @return 服务器返回内容
	 */
	public synchronized static String postForm(String addr, HashMap<String, String> params, boolean useSSL) {
		String result = "";
		URL url = null;
		DataOutputStream dos = null;
		InputStream input = null;
		InputStreamReader isr = null;
		try {
			url = new URL(addr);
			connection = (HttpURLConnection) url.openConnection();
			// The form body is built before connecting, from params encoded by
			// ApiUrls.toQueryString.
			String bodyStr = ApiUrls.toQueryString(params);

			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("accept", "application/json");
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Charset", "UTF-8"); // 设置编码
			// The body can only be written after the output stream is opened. The response is read
			// only after the body has been flushed and closed.
			connection.connect();
			
			dos = new DataOutputStream(connection.getOutputStream());
			// The body is sent as UTF-8 bytes, matching the Charset header.
			dos.write(bodyStr.getBytes("utf-8"));
			dos.flush();
			dos.close();
			
			input = connection.getInputStream();
			isr = new InputStreamReader(input);
			BufferedReader reader = new BufferedReader(isr);

			String inputLine = null;
			while ((inputLine = reader.readLine()) != null) {
				result += inputLine;
			}

			return result;
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "post_SocketTimeoutException:" + e.getMessage());
			return "";
		} catch (IOException e) {
			Log.e(TAG, "post_IOException:" + e.getMessage());
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			Log.e(TAG, "post_Exception:" + e.getMessage());
			return null;
		} finally {
			try {
				if (isr != null) {
					isr.close();
					isr = null;
				}
				if (input != null) {
					input.close();
					input = null;
				}
				if (dos != null) {
					dos.close();
					dos = null;
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				return null;
			}
		}
	}

	/**
	 * 发送post方法请求
	 * 
	 */
	public synchronized static String postJson(String addr, String data) {
		String result = "";
		URL url = null;
		DataOutputStream dos = null;
		InputStream input = null;
		InputStreamReader isr = null;
		try {
			url = new URL(addr);
			connection = (HttpURLConnection) url.openConnection();
			
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("accept", "application/json");
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setRequestProperty("Charset", "UTF-8"); // 设置编码
			connection.connect();
			
			dos = new DataOutputStream(connection.getOutputStream());
			// Data that StringUtils.isEmpty reports as empty is sent as a zero-length body.
			if (StringUtils.isEmpty(data)) {
				data = "";
			}
			dos.write(data.getBytes("utf-8"));
			dos.flush();
			dos.close();
			
			// Reading the input stream sends the request and waits for the reply; an error status
			// throws IOException and returns null.
			input = connection.getInputStream();
			isr = new InputStreamReader(input);
			BufferedReader reader = new BufferedReader(isr);

			String inputLine = null;
			while ((inputLine = reader.readLine()) != null) {
				result += inputLine;
			}

			return result;
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "post_SocketTimeoutException:" + e.getMessage());
			return "";
		} catch (IOException e) {
			Log.e(TAG, "post_IOException:" + e.getMessage());
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			Log.e(TAG, "post_Exception:" + e.getMessage());
			return null;
		} finally {
			try {
				if (isr != null) {
					isr.close();
					isr = null;
				}
				if (input != null) {
					input.close();
					input = null;
				}
				if (dos != null) {
					dos.close();
					dos = null;
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				return null;
			}
		}
	}

	/**
	 * Non-ASCII characters of a URL (raw url_params values such as a Chinese keyword) as UTF-8
	 * percent escapes, as the platform's HTTP stack sends them; the rest stays as it is.
	 */
	private static String asciiUrl(String url) throws IOException {
		// The loop steps by code point, so a character outside the BMP becomes one four-byte
		// escape: U+1F600 becomes %F0%9F%98%80, and "a中" becomes "a%E4%B8%AD". Spaces and other
		// ASCII characters are copied unchanged.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
			int c = url.codePointAt(i);
			sb.append(c < 0x80 ? String.valueOf((char) c) : java.net.URLEncoder.encode(new String(Character.toChars(c)), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * Opens a connection into the shared field. When useSSL is set, the URL starts with "https"
	 * and SslHelper supplies a context, it installs that context's socket factory and a hostname
	 * verifier that accepts one fixed host name only.
	 */
	private static void openConnection2(String httpUrl, boolean useSSL) throws IOException {
		URL url = new URL(httpUrl);
		if (httpUrl.startsWith("https") && useSSL) {
			connection = (HttpsURLConnection) url.openConnection();
		} else {
			connection = (HttpURLConnection) url.openConnection();
		}
		SSLContext sslContext = SslHelper.getSslContext();
		if (sslContext != null && connection instanceof HttpsURLConnection&&useSSL) {
			((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return hostname.equals("app.coupon-shop.example") ? true : false;
				}
			});
			((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
		}
	}
}

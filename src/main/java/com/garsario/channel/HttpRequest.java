/*
 * Performs one HTTP GET to a given URL with the request data as a query string, optionally routed
 * through the proxyUrl gateway with an X-Online-Host header naming the real host. execute opens
 * the connection and reads the whole body. When the reply's Content-Type is WML, it reopens the
 * connection and reads once more. It closes the connection in every case and returns null when
 * reading fails. Each level rethrows SecurityException so callers can report the missing
 * permission.
 */
package com.garsario.channel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP请求，收到WAP页面时重新请求一次.
 */
final class HttpRequest {

	/**
	 * HTTP连接用的URL.
	 */
	private String url;
	/**
	 * 渠道服务器地址与CMWAP代理, 可由 MIDlet 属性改写.
	 */
	static String channelUrl = "http://data.example/wlist.php", proxyUrl = "http://10.0.0.172:80";
	/**
	 * POST方式要发送的数据.
	 */
	private byte[] postData;
	/**
	 * 请求发送的方式，GET为true, POST为false.
	 */
	private boolean isGet;
	/**
	 * 是否走CMWAP代理.
	 */
	private boolean useProxy;
	/**
	 * HTTP连接.
	 */
	private HttpConnection connection;
	/**
	 * 是否收到了WAP页面.
	 */
	private boolean wapRedirect;

	/**
	 * 构造器.
	 * 
	 * @param url
	 *            请求的URL
	 * @param useProxy
	 *            是否走CMWAP代理
	 * @param data
	 *            请求参数
	 */
	HttpRequest(String url, boolean useProxy, String data) {
		this.url = url;
		this.isGet = true;
		this.useProxy = useProxy;
		// isGet was just set to true, so the data goes after '?' in the URL and postData stays
		// unset.
		if (isGet)
			this.url = new StringBuffer(this.url).append("?").append(data).toString();
		else {
			try {
				postData = data.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				postData = data.getBytes();
			}
		}
		wapRedirect = false;
	}

	/**
	 * 取得返回值.
	 * 
	 * @return 返回值
	 */
	final byte[] execute() {
		try {
			// 连接之前sleep一下
			try {
				Thread.sleep(50L);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
			connection = openConnection();
			byte[] response = readResponse();
			// Only one retry is made: a second WML page leaves the response null.
			if (response == null && wapRedirect) {
				try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				connection = openConnection();
				response = readResponse();
			}
			return response;
		} catch (final SecurityException e) {
			throw e;
		} finally {
			if (connection != null) {
				try {
					connection.close();
					connection = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 构造HTTP连接.
	 * 
	 * @return HTTP连接
	 */
	private final HttpConnection openConnection() {
		String url = this.url, domain = "";
		if (useProxy) {
			// 替换为走中国移动的CMWAP代理
			StringBuffer sb = new StringBuffer();
			sb.append(proxyUrl);
			String path = url.substring(7);
			domain = path.indexOf('/') < 0 ? path : path.substring(0, path.indexOf('/'));
			if (path.indexOf('/') >= 0)
				path = path.substring(path.indexOf('/'));
			sb.append(path);
			url = sb.toString();
		}
		try {
			HttpConnection conn = (HttpConnection) Connector.open(url,
					isGet ? Connector.READ : Connector.READ_WRITE, true);
			conn.setRequestMethod(isGet ? HttpConnection.GET : HttpConnection.POST);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("User-Agent", "LT_MINI_BROWSER");
			conn.setRequestProperty("Content-Language", "zh-cn");
			conn.setRequestProperty("Accept", "text/plain");
			conn.setRequestProperty("Connection", "close");
			if (useProxy)
				conn.setRequestProperty("X-Online-Host", new StringBuffer(domain).append(":80").toString());
			return conn;
		} catch (final IOException e) {
			e.printStackTrace();
			return null;
		} catch (final SecurityException e) {
			throw e;
		}
	}

	/**
	 * 从HTTP连接中把数据读回来.
	 * 
	 * @return 返回二进制数组
	 */
	private final byte[] readResponse() {
		// openConnection returns null on IOException, which ends here as a null response.
		if (connection == null)
			return null;
		byte[] response;
		InputStream in = null;
		try {
			if (!isGet) {
				connection.setRequestProperty("Content-Length", String.valueOf(postData.length));
				OutputStream os = connection.openOutputStream();
				os.write(postData);
				os.close();
			}
			int ch = connection.getResponseCode();
			System.out.println(new StringBuffer().append("response code = ").append(ch).toString());
			String type = connection.getHeaderField("Content-Type");
			// A WML content type flags the reply for execute's retry instead of returning its
			// body.
			if (type != null && type.indexOf("text/vnd.wap.wml") != -1) {
				wapRedirect = true;
				return null;
			}
			in = connection.openInputStream();
			// getLength is -1 when the server sends no length, so the body is then read byte by
			// byte until end of stream; otherwise exactly len bytes are read.
			int len = (int) connection.getLength();
			if (len <= 0) {
				ByteArrayOutputStream bios = new ByteArrayOutputStream();
				while ((ch = in.read()) != -1)
					bios.write(ch);
				bios.flush();
				response = bios.toByteArray();
				bios.close();
			} else {
				response = new byte[len];
				new DataInputStream(in).readFully(response);
			}
		} catch (final IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return response;
	}

}

/*
 * Fetches content over HTTP with retries and waits between attempts. A static initializer fills a
 * twenty-entry string table once, when the class loads. Both request paths take their header names
 * and values, a system property and their log texts from that table. getWithRetry sends GET
 * requests through HttpUtils until one returns status 200 or it runs out of attempts, then returns
 * the last response. downloadBytes calls fetchBytes up to four times. fetchBytes opens its own
 * HttpURLConnection and returns the body of a 200 response only when the body is at least as long
 * as the declared content length.
 */
package cn.jpush.android.http;

import android.os.Build;

import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;
import cn.jpush.android.d.e;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class HttpFetcher {

	/**
	 * The static initializer fills this once, and it is only read after that. Lookups by index
	 * elsewhere in the class rely on the slot order set there.
	 */
	private static final String[] strings;

	// Decodes the obfuscated string table.
	static {
		String[] table = new String[20];
		String encoded = "";
		// state picks the slot for each result. Starting at -1 sends the first pass to the default
		// case, which writes slot 0. States 0 to 18 then write slots 1 to 19 in order, and state
		// 18 publishes the table and leaves the loop.
		int state = -1;
		int index = 0;
		decoding:
		while (true)
		{
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			boolean decodeNext = length <= 1;
			while (true)
			{
				if (decodeNext)
				{
					// The key is the position modulo 5, so the five XOR constants repeat every
					// five characters. For example, position 7 gives 7 % 5 = 2, which selects 7.
					int key = pos % 5;
					chars[pos] = (char)(chars[pos] ^ (key != 0 ? key != 1 ? key != 2 ? key != 3 ? 118 : 47 : 7 : 79 : 77));
					pos++;
					decodeNext = false;
					continue;
				}
				if (length <= pos)
					break;
				decodeNext = true;
			}
			// Interning makes equal table entries share one String instance.
			String decoded = (new String(chars)).intern();
			switch (state)
			{
			case 0:
				table[index] = decoded;
				encoded = "";
				state = 1;
				index = 2;
				break;

			case 1:
				table[index] = decoded;
				encoded = "";
				state = 2;
				index = 3;
				break;

			case 2:
				table[index] = decoded;
				encoded = "";
				state = 3;
				index = 4;
				break;

			case 3:
				table[index] = decoded;
				encoded = "";
				state = 4;
				index = 5;
				break;

			case 4:
				table[index] = decoded;
				encoded = "";
				state = 5;
				index = 6;
				break;

			case 5:
				table[index] = decoded;
				encoded = "";
				state = 6;
				index = 7;
				break;

			case 6:
				table[index] = decoded;
				encoded = "";
				state = 7;
				index = 8;
				break;

			case 7:
				table[index] = decoded;
				encoded = "";
				state = 8;
				index = 9;
				break;

			case 8:
				table[index] = decoded;
				encoded = "";
				state = 9;
				index = 10;
				break;

			case 9:
				table[index] = decoded;
				encoded = "";
				state = 10;
				index = 11;
				break;

			case 10:
				table[index] = decoded;
				encoded = "";
				state = 11;
				index = 12;
				break;

			case 11:
				table[index] = decoded;
				encoded = "";
				state = 12;
				index = 13;
				break;

			case 12:
				table[index] = decoded;
				encoded = "";
				state = 13;
				index = 14;
				break;

			case 13:
				table[index] = decoded;
				index = 15;
				encoded = "";
				state = 14;
				break;

			case 14:
				table[index] = decoded;
				index = 16;
				state = 15;
				encoded = "";
				break;

			case 15:
				table[index] = decoded;
				index = 17;
				state = 16;
				encoded = "";
				break;

			case 16:
				table[index] = decoded;
				index = 18;
				state = 17;
				encoded = "";
				break;

			case 17:
				table[index] = decoded;
				index = 19;
				state = 18;
				encoded = "";
				break;

			case 18:
				table[index] = decoded;
				strings = table;
				break decoding;

			default:
				table[index] = decoded;
				encoded = "";
				state = 0;
				index = 1;
				break;
			}
		}
	}

	public static HttpResponse getWithRetry(String url, int retries, long interval)
	{
		e.c(strings[4], (new StringBuilder()).append(strings[18]).append(url).toString());
		// Any interval outside 200 to 60000 ms is replaced by 2000 ms, so 100 becomes 2000.
		if (interval < 200L || interval > 60000L)
			interval = 2000L;
		HttpResponse response = null;
		int attempt = 0;
		while (true)
		{
			try
			{
				HttpRequest request = new HttpRequest(url);
				request.setRequestProperty(strings[5], strings[16]);
				request.setRequestProperty(strings[3], strings[2]);
				// The property is set only on SDK levels below 8, and before the request is sent.
				if (Integer.parseInt(Build.VERSION.SDK) < 8)
					System.setProperty(strings[14], strings[17]);
				response = HttpUtils.httpGet(null, request);
				int responseCode = response.getResponseCode();
				e.a(strings[4], (new StringBuilder()).append(strings[8]).append(responseCode).toString());
				if (responseCode == 200)
					return response;
			}
			catch (Exception exception)
			{
				// Exceptions and assertion errors are logged and count as a failed attempt, so the
				// loop waits and tries again.
				e.a(strings[4], strings[1], exception);
			}
			catch (AssertionError error)
			{
				e.i(strings[4], (new StringBuilder()).append(strings[19]).append(error.toString()).toString());
			}
			// attempt runs from 0 to 5, so there are at most six requests. The result is null if
			// every request threw; otherwise it is the last non-200 response.
			if (attempt >= 5)
				return response;
			attempt++;
			try
			{
				// An interrupt is swallowed and the next attempt starts early.
				Thread.sleep(interval);
			}
			catch (InterruptedException interruptedException) { }
		}
	}

	public static byte[] downloadBytes(String url, int retries, long interval, int count)
	{
		byte[] data = null;
		// Each call passes fixed arguments of 5 retries and 5000 ms. The loop stops at the first
		// non-null result, so it makes at most four calls.
		for (int attempt = 0; attempt < 4; attempt++)
		{
			data = fetchBytes(url, 5, 5000L);
			if (data != null)
				break;
		}
		return data;
	}

	private static byte[] fetchBytes(String url, int retries, long interval)
	{
		// Retries outside 1 to 10 become 1, which allows two connection attempts. Intervals
		// outside 200 to 60000 ms become 2000 ms.
		int maxRetries = retries > 0 && retries <= 10 ? retries : 1;
		long retryInterval = interval >= 200L && interval <= 60000L ? interval : 2000L;
		e.c(strings[4], (new StringBuilder()).append(strings[13]).append(url).toString());
		InputStream stream = null;
		HttpURLConnection connection = null;
		int attempt = 0;
		while (true)
		{
			// These are reset on every attempt so values from a failed try never reach the result
			// checks.
			int responseCode = 0;
			int contentLength = 0;
			byte[] data = null;
			// Set only when a 200 response body has been read.
			boolean received = false;
			try
			{
				connection = (HttpURLConnection)(new URL(url)).openConnection();
				connection.setRequestProperty(strings[3], strings[2]);
				connection.addRequestProperty(strings[5], strings[16]);
				if (Integer.parseInt(Build.VERSION.SDK) < 8)
					System.setProperty(strings[14], strings[17]);
				responseCode = connection.getResponseCode();
				e.a(strings[4], (new StringBuilder()).append(strings[8]).append(responseCode).toString());
				if (responseCode == 200)
				{
					contentLength = connection.getContentLength();
					stream = connection.getInputStream();
					if (stream != null)
						data = HttpUtils.readInputStream(stream);
					else
						data = null;
					received = true;
				}
			}
			catch (SSLPeerUnverifiedException exception)
			{
				e.j(strings[4], strings[6]);
			}
			catch (Exception exception)
			{
				e.a(strings[4], strings[1], exception);
			}
			finally
			{
				// The stream and the connection are closed on every attempt. This includes a
				// successful one, because by then the body is already held in data.
				if (stream != null)
					try
					{
						stream.close();
					}
					catch (IOException ioException) { }
				if (connection != null)
					connection.disconnect();
			}
			// Once a 200 body has been read, the method returns without retrying. Only an
			// exception or a non-200 status leads to another attempt.
			if (received)
			{
				if (200 == responseCode)
				{
					try
					{
						// A declared length of 0 counts as a failure. When the length is unknown,
						// getContentLength returns -1, and any body passes because its length is
						// never below -1. For example, a declared length of 1000 with an 800-byte
						// body returns null.
						if (contentLength != 0)
						{
							if (data.length < contentLength)
							{
								e.c(strings[4], strings[10]);
								return null;
							}
							return data;
						}
						e.c(strings[4], strings[11]);
						return null;
					}
					catch (Exception exception)
					{
						e.a(strings[4], strings[12], exception);
						return null;
					}
				}
				if (400 == responseCode)
				{
					e.c(strings[4], (new StringBuilder()).append(strings[0]).append(url).toString());
					return null;
				}
				if (404 == responseCode)
				{
					e.c(strings[4], (new StringBuilder()).append(strings[9]).append(url).toString());
					return null;
				}
				e.c(strings[4], (new StringBuilder()).append(strings[7]).append(responseCode).append(strings[15]).append(url).toString());
				return null;
			}
			if (attempt >= maxRetries)
				return null;
			attempt++;
			try
			{
				// The wait grows with each attempt: with 5000 ms, the waits are 5, 10 and then 15
				// seconds.
				Thread.sleep((long)attempt * retryInterval);
			}
			catch (InterruptedException interruptedException) { }
		}
	}
}

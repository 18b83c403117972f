package com.tellalin.sdk.http;

import android.content.Context;
import android.os.Build;
import android.webkit.URLUtil;

import com.tellalin.app.pokktsdk.enums.ErrorCode;
import com.tellalin.app.pokktsdk.exceptions.TellalinException;
import com.tellalin.app.pokktsdk.util.TellalinStorage;
import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.net.RequestMethodType;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpHelper
{
	/**
	 * Sends a GET and returns the body as one string. An invalid URL, no network, or a status
	 * outside 200–206 and 301/302 raises TellalinException. Other failures are rethrown as
	 * TellalinException with a generic message.
	 */
	public static String httpGet(String sUrl, Context context) throws TellalinException
	{
		InputStream input = null;
		HttpURLConnection connection = null;
		String responseBuffer = "";
		if (!Validator.isValid(sUrl))
		{
			throw new TellalinException("Invalid request URL ! " + sUrl);
		}
		try
		{
			if (!DeviceInfo.isNetworkAvailable(context))
			{
				throw new TellalinException(ErrorCode.ERROR_NO_CONNECTION.getErrorDescription());
			}
			else
			{
				URL url = new URL(sUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setReadTimeout(TellalinStorage.getStore(context).getHttpTimeout());
				connection.setConnectTimeout(TellalinStorage.getStore(context).getHttpTimeout());
				connection.setRequestMethod(RequestMethodType.GET.getValue());
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setInstanceFollowRedirects(true);
				connection.setDoInput(true);
				connection.connect();
				int responseCode = connection.getResponseCode();
				// HttpURLConnection follows same-protocol redirects itself. A 301 or 302 that
				// reaches this point is answered by a recursive GET on the first Location header.
				// Other 3xx codes, such as 303 or 307, fall through to the error branch.
				if (isRedirectCode(responseCode))
				{
					// follow the redirect by requesting the first Location header
					List<String> location = connection.getHeaderFields().get("Location");
					Logger.i("Test Redirect header : " + location);
					responseBuffer = httpGet(location.get(0), context);
				}
				else if (isSuccessCode(responseCode))
				{
					input = connection.getInputStream();
					responseBuffer = readStream(input);
				}
				else
				{
					Logger.e("Response Code : " + responseCode);
					throw new TellalinException("Invalid Response :" + responseCode);
				}
			}
		}
		catch (EOFException e)
		{
			Logger.printStackTrace(e);
			throw new TellalinException("EOF Exception !");
		}
		catch (IOException e)
		{
			Logger.printStackTrace(e);
			throw new TellalinException("IO Exception !");
		}
		catch (TellalinException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);
			throw new TellalinException("HTTP Request Failed !");
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					Logger.printStackTrace(e);
				}
			}
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		return responseBuffer;
	}

	/**
	 * HttpHelper method for HTTP POST requests.
	 * 
	 * @param sUrl
	 *            - the url to get request to.
	 * @param postData
	 *            - the POST data stream.
	 * @param requestMethodType
	 *            - the type of request (POST/GET).
	 * 
	 * @return String
	 * 
	 * @throws TellalinException
	 */

	public static String httpPost(String sUrl, String postData, RequestMethodType requestMethodType, Context context) throws TellalinException
	{
		InputStream input = null;
		HttpURLConnection connection = null;
		String responseBuffer = "";
		if (!Validator.isValid(sUrl))
		{
			throw new TellalinException("Invalid request URL ! " + sUrl);
		}
		try
		{
			if (!DeviceInfo.isNetworkAvailable(context))
			{
				throw new TellalinException(ErrorCode.ERROR_NO_CONNECTION.getErrorDescription());
			}
			else
			{
				URL url = new URL(sUrl);
				connection = (HttpURLConnection) url.openConnection();
				byte[] postBytes = postData.getBytes();
				// The fixed length must be the byte count, not the character count. getBytes()
				// uses the platform default charset, so with UTF-8 "a=é" is 3 characters but 4
				// bytes. It has to be set before the output stream is opened.
				connection.setFixedLengthStreamingMode(postBytes.length);
				connection.setReadTimeout(TellalinStorage.getStore(context).getHttpTimeout());
				connection.setConnectTimeout(TellalinStorage.getStore(context).getHttpTimeout());
				connection.setRequestMethod(requestMethodType.getValue());
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// HONEYCOMB_MR2 is API 13, so the close header is only sent on API 14 and above.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
				{
					connection.setRequestProperty("Connection", "close");
				}
				connection.setDoInput(true);
				connection.setDoOutput(true);
				// The body is written and the stream closed before getResponseCode(), because that
				// call sends the request and reads the reply. There is no redirect branch here, so
				// any 3xx is treated as an error.
				OutputStream postStream = new BufferedOutputStream(connection.getOutputStream());
				postStream.write(postBytes);
				postStream.flush();
				postStream.close();
				int responseCode = connection.getResponseCode();
				if (isSuccessCode(responseCode))
				{
					input = connection.getInputStream();
					responseBuffer = readStream(input);
				}
				else
				{
					Logger.e("Response Code : " + responseCode);
					throw new TellalinException("Invalid Response :" + responseCode);
				}
			}
		}
		catch (EOFException e)
		{
			Logger.printStackTrace(e);
			throw new TellalinException("EOF Exception !");
		}
		catch (IOException e)
		{
			Logger.printStackTrace(e);
			throw new TellalinException("IO Exception !");
		}
		catch (TellalinException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);
			throw new TellalinException("HTTP Request Failed !");
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					Logger.printStackTrace(e);
				}
			}
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		return responseBuffer;
	}

	/**
	 * Append the key followed by the URL-encoded value to the StringBuilder
	 * provided; a null or empty value is appended as an empty string.
	 * 
	 * @param data
	 *            (String builder)
	 * @param key
	 *            (name)
	 * @param value
	 *            (value of name)
	 * 
	 */

	public static void appendParam(StringBuilder data, String key, String value)
	{
		try
		{
			// A null or empty value still writes the key, followed by an empty value.
			if (!StringUtils.isNotEmpty(value))
			{
				value = "";
			}
			// The receiver append(key) runs before encode(). If encoding throws, the key is
			// already in the builder and stays there with no value. The value is trimmed, and
			// spaces become '+', so " a b " becomes "a+b".
			data.append(key).append(URLEncoder.encode(value.trim(), "UTF-8"));
		}
		catch (Throwable ex)
		{
			Logger.printStackTrace("Could not add " + key + " to request with value " + value, ex);
		}
	}

	/**
	 * Append the key-value parameter only when the value is not empty.
	 * 
	 * @param data
	 *            (String builder)
	 * @param key
	 *            (name)
	 * @param value
	 *            (value of name)
	 * 
	 */
	public static void appendIfNotEmpty(StringBuilder data, String key, String value)
	{
		if (StringUtils.isNotEmpty(value))
		{
			appendParam(data, key, value);
		}
	}

	/**
	 * Determine if the host part of a URL, with or without scheme, contains
	 * the SDK's own domain keyword.
	 * 
	 * @param url
	 *            - the URL to check.
	 * 
	 * @return boolean
	 */
	public static boolean isTellalinUrl(String url)
	{
		boolean tellalinUrl = false;

		if (StringUtils.isNotEmpty(url))
		{
			url = url.toLowerCase();
			String hostname;
			if (url.startsWith("http://") || url.startsWith("https://"))
			{
				hostname = url.split("/")[2];
			}
			else
			{
				hostname = url.split("/")[0];
			}
			// This is a substring match, so any host containing the keyword counts, including
			// subdomains.
			tellalinUrl = hostname.contains("tellalin");
		}
		return tellalinUrl;
	}

	/**
	 * Determine if a particular HTTP code represents success.
	 * 
	 * @param httpCode
	 *            - the HTTP code to check.
	 * 
	 * @return true if success, false otherwise.
	 */
	public static boolean isSuccessCode(int httpCode)
	{
		// Only 200 through 206 count as success.
		return (httpCode == 200 || httpCode == 201 || httpCode == 202 || httpCode == 203 || httpCode == 204 || httpCode == 205 || httpCode == 206);
	}

	/**
	 * Informs the caller of the status code is a redirect status code
	 * 
	 * @param httpCode
	 *            status code to be tested
	 * @return true if code satisfies the redirect condition, returns false in
	 *         all other cases
	 */
	private static boolean isRedirectCode(int httpCode)
	{
		// Only 301 and 302 are treated as redirects.
		return (httpCode == 302) ? true : ((httpCode == 301) ? true : false);
	}

	/**
	 * Lines are joined with no separator, so "a\nb" is returned as "ab". Closing the reader also
	 * closes the stream, which the caller's finally then closes again.
	 */
	private static String readStream(InputStream stream) throws IOException
	{
		String responseBuffer = "";
		String inputLine = "";
		InputStreamReader streamReader = new InputStreamReader(stream);
		BufferedReader bufferReader = new BufferedReader(streamReader);
		while ((inputLine = bufferReader.readLine()) != null)
		{
			responseBuffer += inputLine;
		}
		bufferReader.close();
		return responseBuffer;
	}

	public static boolean isHttpUrl(String url)
	{
		// Null or empty input gives false; otherwise the string must start with an http or https
		// scheme.
		return (url != null) && (url.length() != 0) && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url));
	}
}

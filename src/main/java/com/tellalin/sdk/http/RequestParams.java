/*
 * Builds the URL-encoded parameter strings the SDK sends with its requests, and fills bracketed
 * placeholders in ad URLs with device, user and session values. Both builders start by checking
 * the config and return an empty string if it is invalid. Each pair goes through
 * HttpHelper.appendParam, so every pair begins with "&" and its value is trimmed and URL-encoded.
 * replaceMacros uses encodeValue for most substituted values. buildSignedParams and replaceMacros
 * each compute an MD5 token from a device identifier, a timestamp and one further string, and both
 * reuse that one timestamp elsewhere in their output.
 */
package com.tellalin.sdk.http;

import android.content.Context;
import android.location.Location;

import com.tellalin.app.pokktsdk.util.HashUtil;
import com.tellalin.app.pokktsdk.util.OfferIdStore;
import com.tellalin.app.pokktsdk.util.TellalinStorage;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.TellalinUserDetails;
import com.tellalin.sdk.session.SessionManager;

import java.net.URLEncoder;
import java.util.UUID;

/**
 * Holds only static methods and no state; everything it reads comes from DeviceInfo,
 * TellalinStorage, TellalinUserDetails, SessionManager and the Context passed in.
 */
public class RequestParams
{
	/**
	 * Returns "" when the config is invalid; otherwise it returns a string that begins with
	 * "&app_id=", so a caller joining it to a URL or body must allow for that leading "&". Null or
	 * empty values still produce their key, for example "&carrier_name=" with nothing after it.
	 */
	public static String buildAppParams(final Context context, String appId)
	{
		String paramStr = "";

		if (!Validator.isConfigValid())
		{
			Logger.i("failed to prepare request string, invalid tellalin-config!");
		}
		else
		{
			String deviceId = DeviceInfo.getDeviceId(context);

			StringBuilder paramBuilder = new StringBuilder();

			// Each appendParam call writes the key as given and then the encoded value, so the
			// order of these lines is the order of the output; a failure inside one call is logged
			// and only that value is lost.
			HttpHelper.appendParam(paramBuilder, "&app_id=", appId);
			HttpHelper.appendParam(paramBuilder, "&os_version=", DeviceInfo.getOsVersion());
			HttpHelper.appendParam(paramBuilder, "&app_version=", DeviceInfo.getAppVersion(context));
			HttpHelper.appendParam(paramBuilder, "&device_id=", deviceId);
			HttpHelper.appendParam(paramBuilder, "&app_bundle_name=", DeviceInfo.getAppBundleName(context));
			HttpHelper.appendParam(paramBuilder, "&sdk_version=", "6.0.2");
			HttpHelper.appendParam(paramBuilder, "&advertisingID=", TellalinStorage.getStore(context).getAdId());
			HttpHelper.appendParam(paramBuilder, "&limitedTracking=", Boolean.toString(TellalinStorage.getStore(context).isLimitedTracking()));
			HttpHelper.appendParam(paramBuilder, "&Page=", DeviceInfo.getPage());
			HttpHelper.appendParam(paramBuilder, "&androidID=", DeviceInfo.getAndroidId(context));
			HttpHelper.appendParam(paramBuilder, "&mac_address=", DeviceInfo.getMacAddress(context));
			HttpHelper.appendParam(paramBuilder, "&device_type=", DeviceInfo.getDeviceType(context));
			HttpHelper.appendParam(paramBuilder, "&connection_type=", DeviceInfo.getConnectionType(context));
			HttpHelper.appendParam(paramBuilder, "&screen_density_x=", DeviceInfo.getScreenDensityX(context));
			HttpHelper.appendParam(paramBuilder, "&screen_density_y=", DeviceInfo.getScreenDensityY(context));
			HttpHelper.appendParam(paramBuilder, "&sheight=", DeviceInfo.getScreenHeight(context));
			HttpHelper.appendParam(paramBuilder, "&swidth=", DeviceInfo.getScreenWidth(context));
			HttpHelper.appendParam(paramBuilder, "&carrier_name=", DeviceInfo.getCarrierName(context));
			HttpHelper.appendParam(paramBuilder, "&screen_density_category=", DeviceInfo.getScreenDensityCategory(context));
			HttpHelper.appendParam(paramBuilder, "&device_model=", DeviceInfo.getDeviceModel());
			HttpHelper.appendParam(paramBuilder, "&language=", DeviceInfo.getLanguage());
			HttpHelper.appendParam(paramBuilder, "&opt_userid=", TellalinStorage.getStore(context).getThirdPartyUserId());
			// The session pair is added only when a session id exists, so its key is absent rather
			// than empty before a session starts.
			UUID sessionId = SessionManager.getSessionId();
			if (sessionId != null)
			{
				HttpHelper.appendParam(paramBuilder, "&sessionId=", sessionId.toString());
			}

			paramStr = paramBuilder.toString();
		}

		return paramStr;
	}

	/**
	 * Substitutes each known placeholder with its current value and returns the new URL. It may
	 * also write a default screen name back into the caller's adConfig. Each replace covers every
	 * occurrence of its placeholder, and a placeholder the URL does not contain is skipped without
	 * calling its getter.
	 */
	public static String replaceMacros(Context context, String url, AdConfig adConfig)
	{
		// The connection type is compared ignoring case, so "WIFI" or "wifi" gives 1 and any other
		// type, such as a mobile connection, gives 0.
		int resolution = DeviceInfo.getConnectionType(context).equalsIgnoreCase("Wifi") ? 1 : 0;

		// The default name is written into adConfig itself, so the caller and any later use of the
		// same AdConfig see it too.
		if (!Validator.isValid(adConfig.screenName))
		{
			adConfig.screenName = "defaultTellalinAdScreen";
		}

		// One timestamp serves both the token hash and [SDK_TIMESTAMP], so the URL carries the
		// same value that went into the token.
		String tStamp = Long.toString(DeviceInfo.getTimestamp());
		String deviceId = DeviceInfo.getDeviceId(context);
		String token = "";

		try
		{
			// The token is MD5 of device id, timestamp and security key joined with no separator;
			// for example "d1", "1000" and "k" hash the text "d11000k". If hashing throws, the
			// token stays "" and [SDK_TOKEN] becomes empty.
			String hashKeyID = deviceId + tStamp + AdManager.getInstance().getSecurityKey();
			String md5_token_id = HashUtil.md5(hashKeyID);
			token = md5_token_id;
			Logger.d("md5_token id " + md5_token_id);
		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);
		}

		String latitude = "";
		String longitude = "";
		String address = "";

		// Location and address are read once here, whether or not the URL contains [SDK_LAT],
		// [SDK_LON] or [SDK_ADDRESS]; with no location all three values stay empty.
		Location location = DeviceInfo.getLocation(context);
		if (location != null)
		{
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			address = DeviceInfo.getAddress(context, location);
		}

		// Values passed through encodeValue have their brackets encoded as %5B and %5D, so a
		// substituted value cannot form a placeholder that a later step would replace again.
		if (url.contains("[SDK_RESOLUTION]"))
		{
			url = url.replace("[SDK_RESOLUTION]", encodeValue(Integer.toString(resolution)));
		}
		if (url.contains("[SDK_SCREEN]"))
		{
			url = url.replace("[SDK_SCREEN]", encodeValue(adConfig.screenName));
		}

		if (url.contains("[SDK_CACHED_OFFER_IDS]"))
		{
			url = url.replace("[SDK_CACHED_OFFER_IDS]", encodeValue(OfferIdStore.getOfferIds(context)));
		}

		if (url.contains("[SDK_ANDROID_ID]"))
		{
			url = url.replace("[SDK_ANDROID_ID]", encodeValue(DeviceInfo.getAndroidId(context)));
		}

		if (url.contains("[SDK_CONNECTION_TYPE]"))
		{
			url = url.replace("[SDK_CONNECTION_TYPE]", encodeValue(DeviceInfo.getConnectionType(context)));
		}

		// A non-zero adConfig.sWidth is inserted as a plain number without encoding; for example
		// 320 gives "320". Zero falls back to the encoded device screen width. Height below
		// follows the same rule.
		if (url.contains("[SDK_SCREEN_WIDTH]"))
		{
			url = url.replace("[SDK_SCREEN_WIDTH]", adConfig.sWidth == 0 ? encodeValue(DeviceInfo.getScreenWidth(context)) : ""
					+ adConfig.sWidth);
		}

		if (url.contains("[SDK_SCREEN_HEIGHT]"))
		{
			url = url.replace("[SDK_SCREEN_HEIGHT]", adConfig.sHeight == 0 ? encodeValue(DeviceInfo.getScreenHeight(context))
					: "" + adConfig.sHeight);
		}

		if (url.contains("[SDK_OPT_USER_ID]"))
		{
			url = url.replace("[SDK_OPT_USER_ID]", encodeValue(TellalinStorage.getStore(context).getThirdPartyUserId()));
		}

		if (url.contains("[SDK_TIMESTAMP]"))
		{
			url = url.replace("[SDK_TIMESTAMP]", encodeValue(tStamp));
		}

		if (url.contains("[SDK_PAGE]"))
		{
			url = url.replace("[SDK_PAGE]", encodeValue(DeviceInfo.getPage()));
		}

		if (url.contains("[SDK_TOKEN]"))
		{
			url = url.replace("[SDK_TOKEN]", encodeValue(token));
		}

		if (url.contains("[SDK_MAC_ADDRESS]"))
		{
			url = url.replace("[SDK_MAC_ADDRESS]", encodeValue(DeviceInfo.getMacAddress(context)));
		}

		if (url.contains("[SDK_MOBILE_NO]"))
		{
			url = url.replace("[SDK_MOBILE_NO]", encodeValue(TellalinUserDetails.getInstance().getMobileNumber()));
		}

		if (url.contains("[SDK_EMAIL_ADDRESS]"))
		{
			url = url.replace("[SDK_EMAIL_ADDRESS]", encodeValue(TellalinUserDetails.getInstance().getEmailAddress()));
		}

		if (url.contains("[SDK_SCREEN_DENSITY_X]"))
		{
			url = url.replace("[SDK_SCREEN_DENSITY_X]", encodeValue(DeviceInfo.getScreenDensityX(context)));
		}

		if (url.contains("[SDK_SCREEN_DENSITY_Y]"))
		{
			url = url.replace("[SDK_SCREEN_DENSITY_Y]", encodeValue(DeviceInfo.getScreenDensityY(context)));
		}

		if (url.contains("[SDK_SCREEN_DENSITY_CATEGORY]"))
		{
			url = url.replace("[SDK_SCREEN_DENSITY_CATEGORY]", encodeValue(DeviceInfo.getScreenDensityCategory(context)));
		}

		if (url.contains("[SDK_MATURITY_RATING]"))
		{
			url = url.replace("[SDK_MATURITY_RATING]", encodeValue(TellalinUserDetails.getInstance().getMaturityRating()));
		}

		if (url.contains("[SDK_ASSET_VALUE]"))
		{
			url = url.replace("[SDK_ASSET_VALUE]", encodeValue(TellalinStorage.getStore(context).getAssetValue()));
		}

		// [SDK_PUB_META] and [SDK_SOURCE] are always removed by replacing them with an empty
		// string, not filled with a value.
		if (url.contains("[SDK_PUB_META]"))
		{
			url = url.replace("[SDK_PUB_META]", "");
		}

		if (url.contains("[SDK_SOURCE]"))
		{
			url = url.replace("[SDK_SOURCE]", "");
		}

		if (url.contains("[SDK_NAME]"))
		{
			url = url.replace("[SDK_NAME]", encodeValue(TellalinUserDetails.getInstance().getName()));
		}

		if (url.contains("[SDK_AGE]"))
		{
			url = url.replace("[SDK_AGE]", encodeValue(TellalinUserDetails.getInstance().getAge()));
		}

		if (url.contains("[SDK_SEX]"))
		{
			url = url.replace("[SDK_SEX]", encodeValue(TellalinUserDetails.getInstance().getSex()));
		}

		if (url.contains("[SDK_LOCATION]"))
		{
			url = url.replace("[SDK_LOCATION]", encodeValue(TellalinUserDetails.getInstance().getLocation()));
		}

		if (url.contains("[SDK_MARITAL_STATUS]"))
		{
			url = url.replace("[SDK_MARITAL_STATUS]", encodeValue(TellalinUserDetails.getInstance().getMaritalStatus()));
		}

		if (url.contains("[SDK_BIRTHDAY]"))
		{
			url = url.replace("[SDK_BIRTHDAY]", encodeValue(TellalinUserDetails.getInstance().getBirthday()));
		}

		if (url.contains("[SDK_FACEBOOK_ID]"))
		{
			url = url.replace("[SDK_FACEBOOK_ID]", encodeValue(TellalinUserDetails.getInstance().getFacebookId()));
		}

		if (url.contains("[SDK_TWITTER_HANDLE]"))
		{
			url = url.replace("[SDK_TWITTER_HANDLE]", encodeValue(TellalinUserDetails.getInstance().getTwitterHandle()));
		}

		if (url.contains("[SDK_EDUCATION]"))
		{
			url = url.replace("[SDK_EDUCATION]", encodeValue(TellalinUserDetails.getInstance().getEducationInformation()));
		}

		if (url.contains("[SDK_NATIONALITY]"))
		{
			url = url.replace("[SDK_NATIONALITY]", encodeValue(TellalinUserDetails.getInstance().getNationality()));
		}

		if (url.contains("[SDK_LAT]"))
		{
			url = url.replace("[SDK_LAT]", encodeValue(latitude));
		}

		if (url.contains("[SDK_LON]"))
		{
			url = url.replace("[SDK_LON]", encodeValue(longitude));
		}

		if (url.contains("[SDK_ADDRESS]"))
		{
			url = url.replace("[SDK_ADDRESS]", encodeValue(address));
		}

		// The session id is read only when the placeholder is present, and becomes an empty value
		// when no session exists.
		if (url.contains("[SDK_SESSION_ID]"))
		{
			UUID sessionId = SessionManager.getSessionId();
			url = url.replace("[SDK_SESSION_ID]", encodeValue(sessionId == null ? "" : sessionId.toString()));
		}

		if (url.contains("[SDK_INCENT]"))
		{
			url = url.replace("[SDK_INCENT]", encodeValue(adConfig.isRewarded ? "1" : "0"));
		}

		// [SDK_PRE_ROLL] is always "1", whatever the adConfig holds; [SDK_INCENT] is "1" or "0"
		// from isRewarded.
		if (url.contains("[SDK_PRE_ROLL]"))
		{
			url = url.replace("[SDK_PRE_ROLL]", encodeValue("1"));
		}

		if (url.contains("[SDK_IGA_TYPE]"))
		{
			url = url.replace("[SDK_IGA_TYPE]", encodeValue("" + adConfig.igaType));
		}

		return url;
	}

	/**
	 * Like buildAppParams, this returns "" on an invalid config and otherwise a string starting
	 * with "&". It also adds a timestamp, a token signed over requestUrl, and user profile and
	 * location fields. The caller must pass the same requestUrl string the server will use to
	 * check the token.
	 */
	public static String buildSignedParams(final Context context, String requestUrl, boolean isAndroidId)
	{
		String paramStr = "";

		if (!Validator.isConfigValid())
		{
			Logger.i("failed to prepare request string, invalid tellalin-config!");
		}
		else
		{
			// prepare must run before any TellalinUserDetails getter below, so those getters read
			// values prepared for this context.
			TellalinUserDetails.getInstance().prepare(context);

			// This timestamp is sent as "&timestamp=" and is also hashed into the token, so both
			// must come from this single value.
			String tStamp = Long.toString(DeviceInfo.getTimestamp());
			String deviceId = DeviceInfo.getDeviceId(context);
			String token = "";

			try
			{
				// With isAndroidId the token is MD5 of android id + timestamp + requestUrl;
				// otherwise the device id takes the first place. The "&device_id=" pair still
				// carries the device id in both cases. If hashing throws, "&token=" is sent empty.
				if (isAndroidId)
				{
					String hashKeyID = DeviceInfo.getAndroidId(context) + tStamp + requestUrl;
					Logger.e("hashKey id " + hashKeyID);
					token = HashUtil.md5(hashKeyID);
				}
				else
				{
					String hashKeyID = deviceId + tStamp + requestUrl;
					Logger.e("hashKey id " + hashKeyID);
					token = HashUtil.md5(hashKeyID);
				}
				Logger.e("md5_token id " + token);
			}
			catch (Exception e)
			{
				Logger.printStackTrace(e);
			}

			StringBuilder paramBuilder = new StringBuilder();

			HttpHelper.appendParam(paramBuilder, "&os_version=", DeviceInfo.getOsVersion());
			HttpHelper.appendParam(paramBuilder, "&app_version=", DeviceInfo.getAppVersion(context));
			HttpHelper.appendParam(paramBuilder, "&device_id=", deviceId);
			HttpHelper.appendParam(paramBuilder, "&timestamp=", tStamp);
			HttpHelper.appendParam(paramBuilder, "&app_bundle_name=", DeviceInfo.getAppBundleName(context));
			HttpHelper.appendParam(paramBuilder, "&sdk_version=", "6.0.2");
			HttpHelper.appendParam(paramBuilder, "&token=", token);
			HttpHelper.appendParam(paramBuilder, "&advertisingID=", TellalinStorage.getStore(context).getAdId());
			HttpHelper.appendParam(paramBuilder, "&limitedTracking=", Boolean.toString(TellalinStorage.getStore(context).isLimitedTracking()));
			HttpHelper.appendParam(paramBuilder, "&Page=", DeviceInfo.getPage());
			HttpHelper.appendParam(paramBuilder, "&androidID=", DeviceInfo.getAndroidId(context));
			HttpHelper.appendParam(paramBuilder, "&mac_address=", DeviceInfo.getMacAddress(context));
			HttpHelper.appendParam(paramBuilder, "&device_type=", DeviceInfo.getDeviceType(context));
			HttpHelper.appendParam(paramBuilder, "&mobile_no=", TellalinUserDetails.getInstance().getMobileNumber());
			HttpHelper.appendParam(paramBuilder, "&email_address=", TellalinUserDetails.getInstance().getEmailAddress());
			HttpHelper.appendParam(paramBuilder, "&connection_type=", DeviceInfo.getConnectionType(context));
			HttpHelper.appendParam(paramBuilder, "&screen_density_x=", DeviceInfo.getScreenDensityX(context));
			HttpHelper.appendParam(paramBuilder, "&screen_density_y=", DeviceInfo.getScreenDensityY(context));
			HttpHelper.appendParam(paramBuilder, "&sheight=", DeviceInfo.getScreenHeight(context));
			HttpHelper.appendParam(paramBuilder, "&swidth=", DeviceInfo.getScreenWidth(context));
			HttpHelper.appendParam(paramBuilder, "&carrier_name=", DeviceInfo.getCarrierName(context));
			HttpHelper.appendParam(paramBuilder, "&screen_density_category=", DeviceInfo.getScreenDensityCategory(context));
			HttpHelper.appendParam(paramBuilder, "&device_model=", DeviceInfo.getDeviceModel());
			HttpHelper.appendParam(paramBuilder, "&language=", DeviceInfo.getLanguage());
			HttpHelper.appendParam(paramBuilder, "&maturity_rating=", TellalinUserDetails.getInstance().getMaturityRating());
			HttpHelper.appendParam(paramBuilder, "&asset_value=", TellalinStorage.getStore(context).getAssetValue());
			HttpHelper.appendParam(paramBuilder, "&opt_userid=", TellalinStorage.getStore(context).getThirdPartyUserId());
			// The source pair is always present with an empty value.
			HttpHelper.appendParam(paramBuilder, "&source=", "");
			HttpHelper.appendParam(paramBuilder, "&name=", TellalinUserDetails.getInstance().getName());
			HttpHelper.appendParam(paramBuilder, "&age=", TellalinUserDetails.getInstance().getAge());
			HttpHelper.appendParam(paramBuilder, "&sex=", TellalinUserDetails.getInstance().getSex());
			HttpHelper.appendParam(paramBuilder, "&location=", TellalinUserDetails.getInstance().getLocation());
			HttpHelper.appendParam(paramBuilder, "&marital_status=", TellalinUserDetails.getInstance().getMaritalStatus());
			HttpHelper.appendParam(paramBuilder, "&birthday=", TellalinUserDetails.getInstance().getBirthday());
			HttpHelper.appendParam(paramBuilder, "&facebook_id=", TellalinUserDetails.getInstance().getFacebookId());
			HttpHelper.appendParam(paramBuilder, "&twitter_handle=", TellalinUserDetails.getInstance().getTwitterHandle());
			HttpHelper.appendParam(paramBuilder, "&education=", TellalinUserDetails.getInstance().getEducationInformation());
			HttpHelper.appendParam(paramBuilder, "&nationality=", TellalinUserDetails.getInstance().getNationality());

			// Location here comes from TellalinUserDetails, not DeviceInfo.getLocation as in
			// replaceMacros. Without a location, "&lat=", "&long=" and "&address=" are still sent,
			// but empty.
			Location deviceLocation = TellalinUserDetails.getInstance().getDeviceLocation(context);
			String strLatitude = "";
			String strLongitude = "";
			String strAddress = "";

			if (deviceLocation != null)
			{
				strLatitude = String.valueOf(deviceLocation.getLatitude());
				strLongitude = String.valueOf(deviceLocation.getLongitude());
				strAddress = DeviceInfo.getAddress(context, deviceLocation);
			}
			HttpHelper.appendParam(paramBuilder, "&lat=", strLatitude);
			HttpHelper.appendParam(paramBuilder, "&long=", strLongitude);
			HttpHelper.appendParam(paramBuilder, "&address=", strAddress);
			// As in buildAppParams, the session pair is omitted entirely when no session id
			// exists.
			UUID sessionId = SessionManager.getSessionId();
			if (sessionId != null)
			{
				HttpHelper.appendParam(paramBuilder, "&sessionId=", sessionId.toString());
			}

			paramStr = paramBuilder.toString();
		}

		return paramStr;
	}

	/**
	 * URL-encode the trimmed value as UTF-8.
	 * 
	 * @param value
	 *            (value to encode)
	 * @return the encoded value, or an empty string if encoding fails
	 */

	public static String encodeValue(String value)
	{
		String encodedValue = "";
		try
		{
			// A null value makes trim throw; the catch then leaves the result as "". Spaces are
			// encoded as "+", so " a b " becomes "a+b".
			encodedValue = URLEncoder.encode(value.trim(), "UTF-8");
		}
		catch (Exception ex)
		{
			Logger.printStackTrace("Could not add  to request with value ", ex);
		}
		return encodedValue;
	}
}

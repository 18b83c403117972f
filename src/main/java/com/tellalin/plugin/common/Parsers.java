/*
 * Converts between the JSON strings exchanged with Unity and the SDK's model objects. Incoming
 * text is parsed into a JSONObject and read with org.json's opt getters, so absent keys become "",
 * 0 or false instead of errors. Malformed JSON is logged and turned into null. For the other
 * direction, event values are flattened into a JSON object string for Unity callbacks. The methods
 * keep no state and are package-private, called from the adapter's operation dispatch and its SDK
 * delegates.
 */
package com.tellalin.plugin.common;

import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.analytics.AnalyticsDetails;
import com.tellalin.sdk.analytics.AnalyticsType;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.IAPStoreType;
import com.tellalin.sdk.models.InAppPurchaseDetail;
import com.tellalin.sdk.models.TellalinAdPlayerViewConfig;
import com.tellalin.sdk.models.TellalinUserDetails;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Parsers {
	/**
	 * Builds the JSON string passed back to Unity for an ad event
	 *
	 * @param screenName the screen the event belongs to
	 * @param isRewarded whether the ad is rewarded
	 * @param adFormat the ad format
	 * @param args additional key/value pairs to include
	 * @return the JSON string, or an empty string if building it failed
	 */

	@SafeVarargs
    static String getReturnParamsFromValues(String screenName, boolean isRewarded, AdFormat adFormat, Map.Entry<String, String>...args) {
        // Starts as an empty string, so a JSONException from any put leaves the caller with ""
        // rather than a partly built object.
        String returnString = "";
        try {
            JSONObject returnParams = new JSONObject();
            // The three fixed keys are written before the extra entries, so an entry reusing one
            // of these names replaces it. For example, screenName "main", rewarded true and one
            // entry REWARD="5.0" give SCREEN_NAME "main", IS_REWARDED true, AD_FORMAT from
            // adFormat.getValue() and REWARD "5.0", with the reward kept as a string.
            returnParams.put("SCREEN_NAME", screenName);
            returnParams.put("IS_REWARDED", isRewarded);
            returnParams.put("AD_FORMAT", adFormat.getValue());
            // A call with no extra entries passes an empty array, which the loop simply skips;
            // null arrives only when null is passed explicitly.
            if (args != null){
                for (Map.Entry<String, String> arg : args) {
                    returnParams.put(arg.getKey(), arg.getValue());
                }
            }
            returnString = returnParams.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnString;
    }

	/**
	 * Copies each map entry into a flat JSON object. Any exception, including the one from a null
	 * map, is swallowed, and the result is then null rather than the "" the event builder above
	 * returns.
	 */
	static String getJSONStringIGAAssets(Map<String, String> assetContent) {
        String assetJSON = null;
        try {
            JSONObject jAsset = new JSONObject();
            for (Map.Entry<String, String> pairs : assetContent.entrySet()) {
                jAsset.put(pairs.getKey(), pairs.getValue());
            }
            assetJSON = jAsset.toString();
        } catch (Exception ignored) {}
        return assetJSON;
    }

	/**
	 * Missing keys give false, 0 or "" through the opt getters, so a partial JSON object still
	 * yields a fully set config, while unparseable text yields null.
	 */
	static TellalinAdPlayerViewConfig getAdPlayerViewConfigFromJSONString(String value) {
		JSONObject adPlayerViewConfig;
		try {
			adPlayerViewConfig = new JSONObject(value);
		} catch (JSONException e) {
			Logger.printStackTrace(e);
			return null;
		}
		TellalinAdPlayerViewConfig adPlayerViewConfigObject = new TellalinAdPlayerViewConfig();
		adPlayerViewConfigObject.setShouldAllowSkip(adPlayerViewConfig.optBoolean("shouldAllowSkip"));
		adPlayerViewConfigObject.setDefaultSkipTime(adPlayerViewConfig.optInt("defaultSkipTime"));
		adPlayerViewConfigObject.setSkipConfirmMessage(adPlayerViewConfig.optString("skipConfirmMessage"));
		adPlayerViewConfigObject.setBackButtonDisabled(adPlayerViewConfig.optBoolean("backButtonDisabled"));
		adPlayerViewConfigObject.setShouldSkipConfirm(adPlayerViewConfig.optBoolean("shouldSkipConfirm"));
		adPlayerViewConfigObject.setSkipConfirmYesLabel(adPlayerViewConfig.optString("skipConfirmYesLabel"));
		adPlayerViewConfigObject.setSkipConfirmNoLabel(adPlayerViewConfig.optString("skipConfirmNoLabel"));
		adPlayerViewConfigObject.setSkipTimerMessage(adPlayerViewConfig.optString("skipTimerMessage"));
		adPlayerViewConfigObject.setIncentiveMessage(adPlayerViewConfig.optString("incentiveMessage"));
		return adPlayerViewConfigObject;
	}

	static TellalinUserDetails getUserDetailsFromJSONString(String msg) {
		JSONObject userDetail;
		try {
			userDetail = new JSONObject(msg);
		} catch (JSONException e) {
			Logger.printStackTrace(e);
			return null;
		}
		TellalinUserDetails returnParams = new TellalinUserDetails();
		// Each setter gets the string form of its key's value, so a numeric age of 30 becomes "30"
		// and an absent key becomes "". The keys mobileNo, education and employment differ from
		// their setter names.
		returnParams.setName(userDetail.optString("name"));
		returnParams.setAge(userDetail.optString("age"));
		returnParams.setSex(userDetail.optString("sex"));
		returnParams.setMobileNumber(userDetail.optString("mobileNo"));
		returnParams.setEmailAddress(userDetail.optString("emailAddress"));
		returnParams.setLocation(userDetail.optString("location"));
		returnParams.setBirthday(userDetail.optString("birthday"));
		returnParams.setMaritalStatus(userDetail.optString("maritalStatus"));
		returnParams.setFacebookId(userDetail.optString("facebookId"));
		returnParams.setTwitterHandle(userDetail.optString("twitterHandle"));
		returnParams.setEducationInformation(userDetail.optString("education"));
		returnParams.setNationality(userDetail.optString("nationality"));
		returnParams.setEmploymentStatus(userDetail.optString("employment"));
		returnParams.setMaturityRating(userDetail.optString("maturityRating"));

		return returnParams;
	}

	static AnalyticsDetails getAnalyticsDetailsFromJSONString(String msg) {
		JSONObject analyticDetails;
		try {
			analyticDetails = new JSONObject(msg);
		} catch (JSONException e) {
			Logger.printStackTrace(e);
			return null;
		}
		AnalyticsDetails analyticsDetails = new AnalyticsDetails();
        // An absent or empty selectedAnalyticsType is replaced by "NONE" before the enum lookup.
        // Any other value must exactly match an AnalyticsType constant name, or valueOf throws
        // IllegalArgumentException, which is not caught here.
        String analyticType = analyticDetails.optString("selectedAnalyticsType").isEmpty() ? "NONE" : analyticDetails.optString("selectedAnalyticsType");
        Logger.d("[TELLALIN-JAVA] analyticType: " + analyticType);
		if (analyticType!= null && !analyticType.isEmpty())
            analyticsDetails.setSelectedAnalyticsType(AnalyticsType.valueOf(analyticType));
		analyticsDetails.setGoogleAnalyticsID(analyticDetails.optString("googleAnalyticsID"));
		analyticsDetails.setMixPanelProjectToken(analyticDetails.optString("mixPanelProjectToken"));
		analyticsDetails.setFlurryApplicationKey(analyticDetails.optString("flurryApplicationKey"));
		return analyticsDetails;
	}

	static InAppPurchaseDetail getIAPDetailsFromJSONString(String msg) {
		JSONObject iapDetails;
		try {
			iapDetails = new JSONObject(msg);
		} catch (JSONException e) {
			Logger.printStackTrace(e);
			return null;
		}
		InAppPurchaseDetail inAppPurchaseDetail = new InAppPurchaseDetail();
		inAppPurchaseDetail.setProductId(iapDetails.optString("productId"));
		// Read with optInt, so a fractional price such as 4.99 is truncated to 4 and a missing one
		// becomes 0.
		inAppPurchaseDetail.setPrice(iapDetails.optInt("price"));
		inAppPurchaseDetail.setCurrencyCode(iapDetails.optString("currencyCode"));
		inAppPurchaseDetail.setTitle(iapDetails.optString("title"));
		inAppPurchaseDetail.setDescription(iapDetails.optString("description"));
		inAppPurchaseDetail.setPurchaseData(iapDetails.optString("purchaseData"));
		inAppPurchaseDetail.setPurchaseSignature(iapDetails.optString("purchaseSignature"));
		// When purchaseStore is missing, valueOf receives "" and throws IllegalArgumentException,
		// as it does for any name that is not an IAPStoreType constant, and the exception leaves
		// this method.
		inAppPurchaseDetail.setPurchaseStore(IAPStoreType.valueOf(iapDetails.optString("purchaseStore")));
		Logger.e("desc: " + inAppPurchaseDetail.getDescription() + " prodId:" + inAppPurchaseDetail.getProductId() + " price:" + inAppPurchaseDetail.getPrice()
				+ " curCode:" + inAppPurchaseDetail.getCurrencyCode() + " title:" + inAppPurchaseDetail.getTitle() + " purDate:"
				+ inAppPurchaseDetail.getPurchaseData() + " purStore:" + inAppPurchaseDetail.getPurchaseStore());
		return inAppPurchaseDetail;
	}
}

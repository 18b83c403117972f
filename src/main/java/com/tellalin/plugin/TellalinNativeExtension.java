package com.tellalin.plugin;

import android.app.Activity;

import com.tellalin.TellalinAds;
import com.tellalin.igaservice.IGAServiceProvider;
import com.tellalin.plugin.common.TellalinAdsAdapter;
import com.tellalin.sdk.debugging.Logger;
import com.unity3d.player.UnityPlayer;

/**
 *  This is the Helper Class that will be used as communication layer between the Unity Wrapper
 *  and the native Android SDK. This class has only Static Functions that will be called internally from
 *  the Main Wrapper Classes.
 */
public class TellalinNativeExtension {
	/**
	 * Must equal the name of the Unity GameObject that receives callbacks. UnitySendMessage
	 * delivers by that name, so renaming either side silently stops every callback.
	 */
	private static final String TO_TELLALIN_ADS_GO = "TellalinAdsGO";
	
	/**
	 * Convenience method to get the current activity
	 *
	 * @return The current active activity
	 */
	private static Activity getActivity() {
		// Can be null before Unity has set its activity. Callers that touch the UI check for that.
		return UnityPlayer.currentActivity;
	}

	/** Method that will be called from the SDK classes to Trigger the Unity Callbacks
	 *
	 * @param operation - The name of the method to be called on the main wrapper class in unity
	 * @param msg - The arguments that need to be passed to the Method
	 */
	public static void notifyFramework(String operation, String msg) {
		Logger.d( "[TELLALIN-JAVA] notifying framework of operation: " + operation + ", param: " + msg);
        // Exceptions and errors are both swallowed here, so a failed hand-off to Unity never
        // propagates back into the SDK delegate that raised the event.
        try {
        	UnityPlayer.UnitySendMessage(TO_TELLALIN_ADS_GO, operation, msg);
        } catch (Exception e) {
            Logger.printStackTrace("Notifying Unity failed: ", e);
        } catch (Throwable t) {
            Logger.printStackTrace("Notifying Unity failed with Error: ", t);
        }
	}

	/** This method calls the main Native SDK APIs
	 *
	 * @param operation - The name of the operation requested by the Unity Wrapper
	 * @param msg - The arguments needed by the SDK APIs to correctly function
	 */
	public static void notifyNative(String operation, String msg) {
		Logger.d( "[TELLALIN-JAVA] received from framework, operation: " + operation + ", param: " + msg);
		TellalinAdsAdapter.process(operation, msg, getActivity());
	}

	/** Gets the SDK version
	 *
	 * @return Current SDK version
	 */
	public static String getSDKVersionOnNative() {
		return TellalinAdsAdapter.getSDKVersion();
	}

	/** Method to set a Custom In Game Asset Service Provider
	 *
	 * @param igaServiceProvider - The custom in-game asset service provider object
	 */
	public static void setCustomIGAServiceProvider(IGAServiceProvider igaServiceProvider) {
		TellalinAds.InGameAd.setIGAServiceProvider(igaServiceProvider);
	}

}

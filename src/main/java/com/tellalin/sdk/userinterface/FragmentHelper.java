/*
 * Static helpers that look up and swap fragments through an activity's framework FragmentManager.
 */
package com.tellalin.sdk.userinterface;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * Public class to handle fragments in adcards
 *
 */

public class FragmentHelper {

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public static Fragment findFragment(Context context, int id) {
        return ((Activity) context).getFragmentManager().findFragmentById(id);
    }

    public static void replaceFragment(Activity activity, int container, Fragment fragment) {
        // Adding to the back stack lets Back restore the previous fragment;
        // commitAllowingStateLoss lets this run after state is saved, though the change can then
        // be lost on restore.
        activity.getFragmentManager().beginTransaction().addToBackStack(null).replace(container, fragment).commitAllowingStateLoss();
    }

}

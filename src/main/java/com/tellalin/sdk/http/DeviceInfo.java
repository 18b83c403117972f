package com.tellalin.sdk.http;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.app.pokktsdk.util.TellalinStorage;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.userinterface.presenter.MRAIDExtensionCallback;

import java.util.List;
import java.util.Locale;

/** Device, app, screen, network and location facts sent with requests. */
public class DeviceInfo {
    /** Location update settings from MRAID: minimum distance (m) and minimum interval (ms). */
    public static int locationMinDistance = 0;
    public static int locationMinTime = 60000;
    private static volatile Location lastLocation;
    private static LocationListener locationListener;
    /** Gets the location updates (set by MraidPresenter) */
    public static volatile MRAIDExtensionCallback locationCallback;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** ANDROID_ID, else the app's own stored UUID; never null. */
    public static String getDeviceId(Context context) {
        String id = getAndroidId(context);
        return StringUtils.hasText(id) ? id : TellalinStorage.getStore(context).getOrCreateAppUuid();
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppBundleName(Context context) {
        return context.getPackageName();
    }

    public static String getPage() {
        return "1";
    }

    /** Apps cannot read the MAC address since Android 6; this is the value the platform answers. */
    public static String getMacAddress(Context context) {
        return "02:00:00:00:00:00";
    }

    public static String getDeviceType(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "TABLET" : "PHONE";
    }

    public static String getConnectionType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "None";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "Wifi";
        }
        return StringUtils.hasText(info.getSubtypeName()) ? info.getSubtypeName() : "Mobile";
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static String getScreenDensityX(Context context) {
        return String.valueOf(metrics(context).xdpi);
    }

    public static String getScreenDensityY(Context context) {
        return String.valueOf(metrics(context).ydpi);
    }

    public static String getScreenHeight(Context context) {
        return String.valueOf(metrics(context).heightPixels);
    }

    public static String getScreenWidth(Context context) {
        return String.valueOf(metrics(context).widthPixels);
    }

    public static String getScreenDensityCategory(Context context) {
        int dpi = metrics(context).densityDpi;
        return dpi <= 120 ? "ldpi" : dpi <= 160 ? "mdpi" : dpi <= 240 ? "hdpi" : dpi <= 320 ? "xhdpi"
                : dpi <= 480 ? "xxhdpi" : "xxxhdpi";
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** Seconds since the epoch. */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    public static boolean hasLocationPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static Location getLocation(Context context) {
        return hasLocationPermission(context) ? getLastKnownLocation(context) : null;
    }

    @SuppressWarnings("MissingPermission")
    public static Location getLastKnownLocation(Context context) {
        if (lastLocation != null) {
            return lastLocation;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        } catch (Exception e) {
            Logger.printStackTrace("no last known location", e);
            return null;
        }
    }

    public static String getAddress(Context context, Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            Logger.printStackTrace("no address for location", e);
        }
        return "";
    }

    public static synchronized boolean isLocationTrackingEnabled() {
        return locationListener != null;
    }

    @SuppressWarnings("MissingPermission")
    public static synchronized void startLocationUpdates(Context context) {
        if (locationListener != null) {
            return;
        }
        LocationListener listener = new LocationListener() {
            public void onLocationChanged(Location location) {
                lastLocation = location;
                if (locationCallback != null) {
                    locationCallback.onLocationChange(location);
                }
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, locationMinTime, locationMinDistance, listener, Looper.getMainLooper());
            }
            locationListener = listener;
        } catch (Exception e) {
            Logger.printStackTrace("location updates not started", e);
        }
    }

    public static synchronized void stopLocationUpdates(Context context) {
        if (locationListener != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            locationListener = null;
        }
    }
}

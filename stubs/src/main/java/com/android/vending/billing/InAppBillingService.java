// Stand-in for the Google Play billing service (in-app billing v3) that the Play Store app serves under the action
// "com.android.vending.billing.InAppBillingService.BIND". It answers unpaid: billing supported, no purchases, and a
// purchase flow (PurchaseActivity) that ends cancelled. Whoever starts it gives its catalog (addProduct); only a
// test's own call may give it an owned purchase (addPurchase).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, String> catalog = new LinkedHashMap<>();   // sku -> SKU details JSON
    private final Map<String, String[]> owned = new LinkedHashMap<>();   // token -> {purchase data, signature}

    public InAppBillingService(Context context) {
        this.context = context;
    }

    public synchronized void addProduct(String skuDetailsJson) throws JSONException {
        catalog.put(new JSONObject(skuDetailsJson).getString("productId"), skuDetailsJson);
    }

    public synchronized void addPurchase(String purchaseData, String signature) throws JSONException {
        owned.put(new JSONObject(purchaseData).getString("purchaseToken"), new String[] {purchaseData, signature});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalog.containsKey(sku)) details.add(catalog.get(sku));
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        if (!catalog.containsKey(sku)) {
            b.putInt("RESPONSE_CODE", 4); // item unavailable
            return b;
        }
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                new Intent(context, PurchaseActivity.class).putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] p : owned.values()) {
            data.add(p[0]);
            signatures.add(p[1]);
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
    }
}

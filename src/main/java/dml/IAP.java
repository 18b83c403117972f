/*
 * Connects a billing helper to a Unity game object, reporting each outcome through
 * UnitySendMessage with JSON or plain-text payloads. bind runs once and starts setup. When setup
 * succeeds it queries the inventory, which is stored and announced as IapReady followed by
 * IapRefresh with all purchases. Product IDs passed to bindAdd before setup finishes are queried
 * together with that inventory. Activity results for request code 1001, used by purchase, are sent
 * back to the helper through OverrideActivity. The inventory is shared by the listener callbacks
 * and the lookup methods, which lock on it and return null or false until it arrives. unbind sets
 * billingClient to null, and the inventory and purchase callbacks check for that and ignore late
 * results.
 */
package dml;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import dml.billing.BillingHelper;
import dml.billing.BillingResult;
import dml.billing.Inventory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAP {
    static BillingHelper billingClient = null;
    static Inventory inventory = null;
    static String unityGameObject;
    /**
     * Read only when setup finishes, so IDs added after that point are not queried.
     */
    static ArrayList<String> pendingSkus = new ArrayList<String>();

    static String purchaseToJsonString(Purchase p) {
        JSONObject json = purchaseToJsonObject(p);
        // Returns an empty string when the JSON cannot be built.
        return json == null ? "" : json.toString();
    }

    static JSONObject purchaseToJsonObject(Purchase p) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", p.getSku());
            json.put("transactionId", p.getOrderId());
            json.put("token", p.getToken());
            json.put("transaction", p.getOriginalJson());
            json.put("signature", p.getSignature());
            return json;
        } catch (Exception ignored) {
        }
        // Reached when any put throws.
        return null;
    }

    static BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
            // Ignores a result that arrives after unbind.
            if (billingClient == null) return;

            if (!result.isSuccess()) {
                UnityPlayer.UnitySendMessage(unityGameObject, "IapReady", "failed");
            } else {
                // Replaces the shared inventory, and the synchronized blocks elsewhere lock on
                // whichever object is current.
                inventory = inv;
                UnityPlayer.UnitySendMessage(unityGameObject, "IapReady", "ok");
                List<Purchase> purchases = inventory.getAllPurchases();
                JSONArray jsonPurchases = new JSONArray();
                for (Purchase p : purchases) {
                    jsonPurchases.put(purchaseToJsonObject(p));
                }
                UnityPlayer.UnitySendMessage(unityGameObject, "IapRefresh", jsonPurchases.toString());
            }
        }
    };

    static BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase info) {
            if (billingClient == null) return;

            if (result.isFailure()) {
                JSONObject json = new JSONObject();
                try {
                    // On failure info may be null, and the product ID is then sent as an empty
                    // string.
                    json.put("productId", info != null ? info.getSku() : "");
                    json.put("error", result.getMessage());
                } catch (JSONException ignored) {
                }
                UnityPlayer.UnitySendMessage(unityGameObject, "IapPurchaseFailed", json.toString());
            } else {
                // Requires an earlier successful inventory query. Adding the purchase lets
                // isPurchased report it without another query.
                synchronized (inventory) {
                    inventory.addPurchase(info);
                }
                UnityPlayer.UnitySendMessage(unityGameObject, "IapPurchased", purchaseToJsonString(info));
            }
        }
    };

    static BillingHelper.OnConsumeFinishedListener consumeListener = new BillingHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase info, BillingResult result) {
            if (result.isFailure()) {
                // A failure reports only the SKU, or an empty string.
                String id = info != null ? info.getSku() : "";
                UnityPlayer.UnitySendMessage(unityGameObject, "IapConsumeFailed", id);
            } else {
                UnityPlayer.UnitySendMessage(unityGameObject, "IapConsumed", purchaseToJsonString(info));
            }
        }
    };

    public static void bind(String publicKey, String gameObject) {
        // Further calls are ignored until unbind clears billingClient.
        if (billingClient != null) return;

        unityGameObject = gameObject;

        billingClient = new BillingHelper(UnityPlayer.currentActivity, publicKey);
        billingClient.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (billingClient == null) return;

                if (!result.isSuccess()) {
                    // response 3: billing unavailable
                    String ret = result.getResponse() == 3 ? "not available" : "failed";
                    UnityPlayer.UnitySendMessage(unityGameObject, "IapReady", ret);
                } else {
                    if (!pendingSkus.isEmpty()) {
                        // With queued IDs, the query also fetches details for those products.
                        billingClient.querySkuInventoryAsync(true, pendingSkus, inventoryListener);
                    } else {
                        billingClient.queryInventoryAsync(inventoryListener);
                    }
                }
            }
        });

        // Requires the Unity activity to be an OverrideActivity, since the cast throws otherwise.
        OverrideActivity activity = (OverrideActivity)UnityPlayer.currentActivity;
        if (activity != null) {
            // Request code 1001 matches the one that purchase passes to launchPurchaseFlow.
            activity.registerActivityResultListener(1001, new OverrideActivity.ActivityResultListener() {
                @Override
                public void handleActivityResult(int requestCode, int resultCode, Intent data) {
                    if (billingClient != null) billingClient.handleActivityResult(requestCode, resultCode, data);
                }
            });
        }
    }

    public static void bindAdd(String productId) {
        pendingSkus.add(productId);
    }

    public static void consume(final String productId) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Purchase p;
                // Requires the inventory to be loaded. A product with no recorded purchase is
                // reported as IapConsumeFailed with its ID.
                synchronized (inventory) {
                    p = inventory.getPurchase(productId);
                }
                if (p == null) {
                    UnityPlayer.UnitySendMessage(unityGameObject, "IapConsumeFailed", productId);
                } else {
                    billingClient.consumeAsync(p, consumeListener);
                }
            }
        });
    }

    public static SkuDetails getProductDetails(String productId) {
        if (inventory == null) return null;
        synchronized (inventory) {
            return inventory.getSkuDetails(productId);
        }
    }

    public static Purchase getPurchaseDetails(String productId) {
        if (inventory == null) return null;
        synchronized (inventory) {
            return inventory.getPurchase(productId);
        }
    }

    public static boolean hasProductDetails(String productId) {
        if (inventory == null) return false;
        synchronized (inventory) {
            return inventory.hasDetails(productId);
        }
    }

    public static boolean hasPurchaseDetails(String productId) {
        if (inventory == null) return false;
        synchronized (inventory) {
            return inventory.hasPurchase(productId);
        }
    }

    /**
     * Gives the same answer as hasPurchaseDetails.
     */
    public static boolean isPurchased(String productId) {
        if (inventory == null) return false;
        synchronized (inventory) {
            return inventory.hasPurchase(productId);
        }
    }

    public static void purchase(final String productId) {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Requires a successful bind. The result comes back through the 1001 listener
                // registered there and then goes to purchaseListener.
                billingClient.launchPurchaseFlow(activity, productId, 1001, purchaseListener);
            }
        });
    }

    public static void unbind() {
        // The inventory is not cleared, so lookups keep answering from the last known state.
        if (billingClient != null) {
            billingClient.dispose();
            billingClient = null;
        }
    }
}

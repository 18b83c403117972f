package dml;

import org.json.JSONException;
import org.json.JSONObject;

// An owned in-app item, as the Play billing service reports it (INAPP_PURCHASE_DATA and its signature).
public class Purchase {
    private final String sku;
    private final String orderId;
    private final String token;
    private final String originalJson;
    private final String signature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.sku = o.optString("productId");
        this.orderId = o.optString("orderId");
        this.token = o.optString("token", o.optString("purchaseToken"));
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    public String getSku() { return sku; }
    public String getOrderId() { return orderId; }
    public String getToken() { return token; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
}

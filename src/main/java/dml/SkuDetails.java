package dml;

import org.json.JSONException;
import org.json.JSONObject;

// Catalog details of an in-app item, as the Play billing service reports them (one DETAILS_LIST entry).
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String title;
    private final String description;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.sku = o.optString("productId");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    public String getSku() { return sku; }
    public String getPrice() { return price; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
}

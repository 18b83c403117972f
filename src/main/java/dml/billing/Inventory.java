package dml.billing;

import dml.Purchase;
import dml.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Owned purchases and SKU details from an inventory query, keyed by SKU.
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) { return skuMap.get(sku); }
    public Purchase getPurchase(String sku) { return purchaseMap.get(sku); }
    public boolean hasPurchase(String sku) { return purchaseMap.containsKey(sku); }
    public boolean hasDetails(String sku) { return skuMap.containsKey(sku); }
    public List<Purchase> getAllPurchases() { return new ArrayList<>(purchaseMap.values()); }
    public void addPurchase(Purchase p) { purchaseMap.put(p.getSku(), p); }

    void addSkuDetails(SkuDetails d) { skuMap.put(d.getSku(), d); }
}

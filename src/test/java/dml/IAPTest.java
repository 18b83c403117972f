package dml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IAPTest {
    LandscapeActivity activity;
    InAppBillingService billing;
    KeyPair keys;
    String publicKey;
    int seen;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(LandscapeActivity.class).setup().get();
        billing = new InAppBillingService(activity.getApplication());
        billing.addProduct("{\"productId\":\"coin\",\"price\":\"$1\",\"title\":\"Coin\"}");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        keys = gen.generateKeyPair();
        publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    @After
    public void tearDown() {
        IAP.unbind();
        IAP.inventory = null;
        IAP.pendingSkus.clear();
    }

    static String purchaseData(String sku, String token) {
        return "{\"orderId\":\"o-" + token + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    static String sign(PrivateKey key, String data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(key);
        s.update(data.getBytes());
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    // Waits (idling the main looper) for the next "Shop <method> ..." Unity line and returns its message.
    String await(String method) throws InterruptedException {
        for (int t = 0; t < 500; t++) {
            ShadowLooper.idleMainLooper();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
            for (; seen < logs.size(); seen++) {
                if (logs.get(seen).msg.startsWith("Shop " + method + " ")) return logs.get(seen++).msg.substring(6 + method.length());
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + method);
    }

    // Delivers a purchase flow result to the game's activity as Android would.
    void purchaseResult(int resultCode, Intent data) {
        ShadowActivity.IntentSenderRequest req = shadowOf(activity).getLastIntentSenderRequest();
        shadowOf(activity).callOnActivityResult(req.requestCode, resultCode, data);
    }

    @Test
    public void bindReportsOwnedPurchasesAndDetails() throws Exception {
        String data = purchaseData("gem", "t1");
        billing.addPurchase(data, sign(keys.getPrivate(), data));
        IAP.bindAdd("coin");
        IAP.bind(publicKey, "Shop");
        assertEquals("ok", await("IapReady"));
        JSONObject p = new JSONArray(await("IapRefresh")).getJSONObject(0);
        assertEquals("gem", p.getString("productId"));
        assertEquals("o-t1", p.getString("transactionId"));
        assertEquals("t1", p.getString("token"));
        assertEquals(data, p.getString("transaction"));
        assertTrue(IAP.isPurchased("gem") && IAP.hasPurchaseDetails("gem"));
        assertEquals("t1", IAP.getPurchaseDetails("gem").getToken());
        assertFalse(IAP.isPurchased("coin"));
        assertTrue(IAP.hasProductDetails("coin"));
        assertEquals("$1", IAP.getProductDetails("coin").getPrice());
        assertFalse(IAP.hasProductDetails("none"));
        IAP.unbind();
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void purchaseFlowOfTheServiceEndsCancelled() throws Exception {
        IAP.bind(publicKey, "Shop");
        assertEquals("ok", await("IapReady"));
        IAP.purchase("coin");
        ShadowLooper.idleMainLooper();
        // Android runs the flow's screen and hands its result back to the game's activity.
        shadowOf(activity).getLastIntentSenderRequest().send();
        Intent flow = shadowOf(activity.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(PurchaseActivity.class, flow).setup().get();
        purchaseResult(shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        JSONObject failed = new JSONObject(await("IapPurchaseFailed"));
        assertEquals("", failed.getString("productId"));
        assertTrue(failed.getString("error").startsWith("User canceled."));
        assertFalse(IAP.isPurchased("coin"));
    }

    @Test
    public void consumeRemovesTheOwnedPurchaseFromTheService() throws Exception {
        String data = purchaseData("gem", "t1");
        billing.addPurchase(data, sign(keys.getPrivate(), data));
        IAP.bind(publicKey, "Shop");
        assertEquals("ok", await("IapReady"));
        IAP.consume("gem");
        assertEquals("gem", new JSONObject(await("IapConsumed")).getString("productId"));
        IAP.consume("gem");
        assertEquals("gem", await("IapConsumeFailed"));
        IAP.consume("coin");
        assertEquals("coin", await("IapConsumeFailed"));
    }

    @Test
    public void purchaseSignatureIsChecked() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        PrivateKey otherKey = gen.generateKeyPair().getPrivate();
        IAP.bind(publicKey, "Shop");
        assertEquals("ok", await("IapReady"));
        String data = purchaseData("coin", "t2");
        for (PrivateKey key : new PrivateKey[] {otherKey, keys.getPrivate()}) {
            IAP.purchase("coin");
            ShadowLooper.idleMainLooper();
            purchaseResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(key, data)));
        }
        JSONObject failed = new JSONObject(await("IapPurchaseFailed"));
        assertEquals("coin", failed.getString("productId"));
        assertTrue(failed.getString("error").startsWith("Signature verification failed"));
        assertEquals("t2", new JSONObject(await("IapPurchased")).getString("token"));
        assertTrue(IAP.isPurchased("coin"));

        // An owned purchase signed with another key fails the inventory query.
        IAP.unbind();
        billing.addPurchase(data, sign(otherKey, data));
        IAP.bind(publicKey, "Shop");
        assertEquals("failed", await("IapReady"));
    }

    @Test
    public void billingUnavailableWhenTheServiceCannotBeBound() throws Exception {
        shadowOf(activity.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        IAP.bind(publicKey, "Shop");
        assertEquals("not available", await("IapReady"));
        assertFalse(IAP.hasProductDetails("coin"));
    }
}

// Stand-in for the Google Play purchase screen that the billing service's BUY_INTENT opens.
// It answers unpaid: the flow ends cancelled (RESULT_CANCELED, RESPONSE_CODE 1 = user canceled).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        finish();
    }
}

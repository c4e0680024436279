/*
 * Wraps the Play Billing client for one in-app product, "unlock_all_tests", and mirrors the
 * purchase state to a server and to SharedPreferences. androidBilling connects the client; when
 * setup succeeds, startBillingQuery fetches the product details and showBillingScreen launches the
 * purchase flow. Finished purchases arrive at the listener built in the constructor and go to
 * handlePurchase, which posts them to enablePurchase.jsp through serverAccess and marks the app as
 * purchased. productConsumed consumes a token and then posts it to disablePurchase.jsp. Both
 * server calls read the user email from the preferences that startBillingQuery loads, and the
 * activity must be a MainActivity.
 */
package com.welveria;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {
    Context context;
    Activity activity;
    /**
     * This is assigned only inside the SKU-details callback of startBillingQuery. handlePurchase,
     * consumePurchase and the server response handler all read it, so they depend on that query
     * having completed first.
     */
    SharedPreferences sharedPreferences;

    /**
     * Created once in the constructor with the purchases listener attached. It must be connected
     * through androidBilling before any query, purchase flow or consumption.
     */
    BillingClient mBillingClient;

    public BillingHelper(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;

        // Receives the outcome of every purchase flow launched on this client. Only an OK response
        // with a non-null list is processed, one purchase at a time; any other outcome is only
        // logged.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                Log.d("CBT responseCode", "" + responseCode);

                if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        Log.d("CBT purchases package", "" + purchase.getPackageName());
                        Log.d("CBT PurchaseToken", "received");

                        handlePurchase(purchase);
                    }
                }
            }
        };

        mBillingClient = BillingClient
                .newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .build();
    }

    /**
     * Starts the connection asynchronously, and nothing more happens until onBillingSetupFinished.
     * On an OK setup, that callback runs the product query, and the query opens the purchase
     * screen. So each call ends in a purchase prompt when both setup and the query succeed.
     */
    public void androidBilling() {

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {

                    Log.d("CBT purchases size", "startBilling");
                    startBillingQuery();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Called when the billing client has been disconnected
                Log.d("CBT purchases size", "stopBilling");
                // stopBilling has an empty body, so a lost connection is only logged.
                stopBilling();
            }
        });
    }

    private void startBillingQuery() {
        List<String> skuList = new ArrayList<>();
        skuList.add("unlock_all_tests");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // Process the result.
                Log.d("CBT SkuresponseCode", "" + responseCode);
                Log.d("CBT skuDetailsList", "" + (skuDetailsList != null ? skuDetailsList.size() : 0));

                // Preferences are loaded here, in the query result, not in the constructor. This
                // is the assignment that the later purchase and server handlers rely on.
                sharedPreferences = context.getSharedPreferences(context.getString(R.string.shared_preference), Context.MODE_PRIVATE);

                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        String price = skuDetails.getPrice();
                        // Only the one requested SKU opens the purchase flow. The price is read
                        // just for the log line.
                        if ("unlock_all_tests".equals(sku)) {
                            Log.d("unlock_all_tests", "" + price);
                            showBillingScreen(sku); // pop up billing screen
                        }
                    }
                }
            }
        });
    }

    private void showBillingScreen(final String sku) {
        Log.d("showBillingScreen", "" + sku);
        final BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(BillingClient.SkuType.INAPP) // SkuType.SUB for subscription
                .build();
        // launchBillingFlow returns a code at once; the actual purchase result comes later through
        // the constructor's PurchasesUpdatedListener. ITEM_ALREADY_OWNED is the only code shown to
        // the user here.
        int responseCode = mBillingClient.launchBillingFlow(activity, flowParams);

        if(responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            Toast.makeText(context, "You already own this item", Toast.LENGTH_SHORT).show();
        }

    }

    private void stopBilling() {
    }

    private void handlePurchase(Purchase purchase) {
        if(context != null && activity != null) {
            // If no email is stored, the shared_preference_empty string is used instead and sent
            // as it is.
            String email = sharedPreferences.getString(context.getString(R.string.user_email), context.getString(R.string.shared_preference_empty));

            try {
                JSONObject obj = new JSONObject();
                obj.put("email", email);
                obj.put("date", purchase.getPurchaseTime());
                obj.put("purchase_token", purchase.getPurchaseToken());
                // The body carries the purchase time in milliseconds and the token. The
                // purchase_product field is filled from the package name, not from the SKU.
                obj.put("purchase_product", purchase.getPackageName());
                serverAccess(obj, true);

                // The purchased flag and the MainActivity state are set right after the request is
                // queued, without waiting for the server reply. The stored token is written only
                // when the server confirms.
                sharedPreferences.edit().putBoolean(context.getString(R.string.shared_preference_purchased), true).apply();
                ((MainActivity) activity).setPurchaseStatus(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the email and the consumed token to the disable endpoint. Only productConsumed calls
     * this, after the billing client accepts the consumption.
     */
    private void consumePurchase(String purhcase_token) {
        if(context != null && activity != null) {
            String email = sharedPreferences.getString(context.getString(R.string.user_email), context.getString(R.string.shared_preference_empty));

            try {
                JSONObject obj = new JSONObject();
                obj.put("email", email);
                obj.put("purchase_token", purhcase_token);
                serverAccess(obj, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag selects the endpoint: true posts to enablePurchase.jsp and false to
     * disablePurchase.jsp, each appended to the base url string resource. The flag also decides
     * how a success reply updates the stored token.
     */
    private void serverAccess(final JSONObject params, final boolean purchaseStatus) {
        String url = "";

       if(purchaseStatus) {
            url = context.getString(R.string.url)+"enablePurchase.jsp";
        }
        else {
            url = context.getString(R.string.url)+"disablePurchase.jsp";
        }

        if(context != null && activity != null) {
            JsonObjectRequest objectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if(context != null) {
                                try {
                                    Log.d("CBT response", "" + response);
                                    // A reply counts as success only when its "status" field
                                    // equals the success string resource. Any other reply, a
                                    // missing field (caught as JSONException) and a network error
                                    // all leave the preferences unchanged.
                                    if (response.getString("status").equals(context.getString(R.string.success))) {
                                        // When enabling succeeds, MainActivity is told to refresh
                                        // billing and the token that was sent is stored. When
                                        // disabling succeeds, the stored token is reset to the
                                        // empty-marker string.
                                        if (purchaseStatus) {
                                            ((MainActivity)activity).updateBilling();
                                            sharedPreferences.edit().putString(activity.getString(R.string.purchase_token), params.getString("purchase_token")).apply();
                                        } else {
                                            sharedPreferences.edit().putString(activity.getString(R.string.purchase_token), context.getString(R.string.shared_preference_empty)).apply();
                                        }
                                    }
                                } catch (JSONException ignored) {
                                }
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );

            // Access the RequestQueue through your singleton class.
            VolleySingleton.getInstance(activity).addToRequestQueue(objectRequest);
        }
    }

    /**
     * Asks the billing client to consume the given token. The server is notified only when the
     * callback reports code 0, using the token the callback passes back; any other code is only
     * logged.
     */
    public void productConsumed(String purchase_token) {
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(
                    @BillingClient.BillingResponse int billingResponseCode,
                    String purchaseToken) {
                Log.d("CBT Consume ", "" + billingResponseCode);

                if (billingResponseCode == 0) {
                    consumePurchase(purchaseToken);
                    Log.d("CBT consume ", "consumed");
                }
            }
        };

        mBillingClient.consumeAsync(purchase_token, consumeResponseListener);
    }

}

/*
 * Runs the subscription upgrade screen. onCreate decrypts the stored SKU list, wraps it as a
 * products object for Gson, hides the second row or the whole table when products are few, and
 * starts the billing processor. When billing reports ready, onBillingInitialized requests store
 * details for the listed SKUs and fills both table rows, replacing the static SKUs and AppConfig
 * product ids with the first two products. Buy handlers subscribe with those SKUs.
 * onProductPurchased maps the bought SKU to a server product id, and notifyToServer2 submits the
 * receipt on a worker thread, keeps it pending on failure and switches the stored user type.
 */
package com.norribex.parentalcontrol.secureteen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.google.gson.Gson;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.SKU_DATA.SKU_POJO;
import com.norribex.parentalcontrol.secureteen.Pojo_Classes.SKU_DATA.SKU_SETTINGS_POJO;
import com.norribex.parentalcontrol.secureteen.network.ServerClient;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;
import com.norribex.parentalcontrol.secureteen.support.ResponseHandler;
import com.norribex.parentalcontrol.secureteen.support.billing.BillingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own billing callback handler, so the processor created in onCreate reports
 * initialization, purchases and errors straight back into this activity.
 */
public class UpgradeLicenceActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

    /**
     * Only looked up when at least one product exists. It is hidden for a stored user type of
     * PREMIUM in any case and shown for every other value.
     */
    LinearLayout deviceRegisterNameLayout = null;
    /**
     * Static defaults for the two table rows. onBillingInitialized replaces oneYearSku with the
     * first product's store SKU and oneMonthSku with the second's, so the buy handlers and
     * onProductPurchased use the server-supplied list once details have loaded. Being static, the
     * replaced values outlive this activity instance.
     */
    static String oneYearSku = "com.norribex.parentalcontrol.secureteen.premium__1year";
    /**
     * Compared against each row's store SKU to choose the plus-package title. It is also the SKU
     * bought by onBuyVpn12MonthPremiumPlus, and this class never reassigns it.
     */
    static String plusOneYearSku = "com.norribex.parentalcontrol.secureteen.premiumplus__1year_79";
    static String oneMonthSku = "com.norribex.parentalcontrol.secureteen.premium_1month";
    /**
     * Only read here: onActivityResult forwards results to it, and onDestroy disposes it when it
     * is non-null.
     */
    BillingHelper billingHelper = null;
    /**
     * Created only when the parsed product list is non-empty. The buy handlers call it directly,
     * and any exception they raise is caught and logged.
     */
    BillingProcessor billingProcessor;
    private Context appContext;
    private ListView featureList;
    /**
     * The twelveMonth views belong to the first table row and the oneMonth views to the second,
     * whatever the month counts of the products placed there.
     */
    public TextView twelveMonthPriceText, oneMonthSubPriceText, oneMonthPriceText, twelveMonthSubPriceText,table2RowText,table1RowText;
    /**
     * Parallel lists appended per product. Index i of the store SKU, server id and month lists
     * follows the order of skuSettings products, and the title and price lists follow the order of
     * the returned store details.
     */
    List<String> productTitles = new ArrayList<String>();
    List<String> productPrices = new ArrayList<String>();
    List<Integer> productMonths = new ArrayList<Integer>();
    List<String> secureteenIds = new ArrayList<>();
    ArrayList<String> playStoreSkus = new ArrayList<>();
    TableRow table1Row = null, table2Row = null;
    /**
     * Parsed in onCreate from the decrypted SKU list. onBillingInitialized depends on it, which
     * holds because the processor is only created after parsing succeeds.
     */
    SKU_SETTINGS_POJO skuSettings = null;
    TableLayout upgradeTable = null;

    {
        String[] vpnFeatures = {"Premium Servers", "Unlimited Data Usage", "3 simultaneous connections", "OpenVpn Protocol",
                "Faster Connection", "High quality support"};
        new BillingHelper.PurchaseListener() {};
        new BillingHelper.SetupListener() {};
    }

    public void onPurchaseCompleted() {

    }

    private void setupViews() {


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any failure here, including a helper that was never set, is logged and swallowed, so the
        // result is dropped instead of crashing the activity.
        try {
            // Pass on the activity result to the helper for handling
            billingHelper.handleActivityResult(requestCode, resultCode, data);

        } catch (Exception e) {
            ErrorReporter.getInstance(appContext).log("[UpgradeScreen] inside onActivityResult() Exception is : " + e.toString());

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_upgrade_license_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        // Stored before the try block because every catch block logs through it.
        appContext = getApplicationContext();
        try {
            ErrorReporter.getInstance(appContext).log("[UpgradeScreen] start of onCreate() ");

            setupViews();


            oneMonthPriceText = (TextView) findViewById(R.id.upgrade_1_month_price_tv);
            twelveMonthPriceText = (TextView) findViewById(R.id.upgrade_12_month_price_tv);

            ((ImageView) findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            ((ImageView) findViewById(R.id.reload_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tells the help page which screen opened it, before starting it.
                    AppConfig.helpPageSource = "upgrade";
                    startActivity(new Intent(getApplicationContext(), Help_Page.class));
                }
            });
            featureList = (ListView) findViewById(R.id.premium_feature_lv);
            table1Row = (TableRow) findViewById(R.id.table_1_row);
            table2Row = (TableRow) findViewById(R.id.table_2_row);
            table2RowText = (TextView) findViewById(R.id.table_2_row_tv);
            table1RowText = (TextView) findViewById(R.id.table_1_row_tv);
            upgradeTable = (TableLayout) findViewById(R.id.upgrade_t_l);
            twelveMonthSubPriceText = (TextView) findViewById(R.id.upgrade_12_month_sub_price_tv);
            oneMonthSubPriceText = (TextView) findViewById(R.id.upgrade_1_month_sub_price_tv);

            // The stored value is a decrypted JSON array. Wrapping it as an object with a products
            // key lets Gson map it onto SKU_SETTINGS_POJO's product list; for example, a two-entry
            // array yields a products list of size two, and both rows stay visible.
            JSONArray skuListArray = new JSONArray(AppConfig.decrypt(PreferenceStore.getSkuList(getApplicationContext())));
            JSONObject finalObject = new JSONObject();
            finalObject.put("products",skuListArray);
            String skuListIds = finalObject.toString();

            DebugLog.log("[UpgradeLicenceActivity] inside onCreate() skuListIds "+skuListIds);

            skuSettings = new Gson().fromJson(skuListIds, SKU_SETTINGS_POJO.class);
            // With one product or none, the second row is hidden. No products at all also hides
            // the whole table further down.
            if(skuSettings.getProducts().size() <=1){
                DebugLog.log("[UpgradeLicenceActivity] inside onCreate() skuListIds size one so disabling view two");
                table2Row.setVisibility(View.GONE);
            }

            String[] featureListValues = getResources().getStringArray(R.array.upgrade_feature_list);
            // Ten flags, all true, passed to the adapter alongside the feature strings from the
            // resource array.
            boolean[] premiumPlusFeatures = {true,true,true,true,true,true,true,true,true,true};

            UpgradeFeatureAdapter featureAdapter = new UpgradeFeatureAdapter(featureListValues, premiumPlusFeatures, this);
            featureList.setAdapter(featureAdapter);

            // Returning here leaves billingProcessor null, so no billing callbacks arrive and the
            // rows keep their layout defaults.
            if(skuSettings.getProducts().size() <= 0){
                upgradeTable.setVisibility(View.GONE);
                return;
            }
            billingProcessor = new BillingProcessor(this,"YOUR_PLAY_LICENSE_KEY",this);
            // Prices and labels are filled only when the processor later calls
            // onBillingInitialized, not here.
            billingProcessor.initialize();
            deviceRegisterNameLayout = (LinearLayout) findViewById(R.id.device_register_name_linear_layout);
            String userType = PreferenceStore.getUserType(this);
            // Case is ignored, so only the exact word PREMIUM in any case hides the section.
            // Values such as PREMIUM Plus show it, and a null type throws into the catch block
            // below.
            if(userType.equalsIgnoreCase("PREMIUM")){
                deviceRegisterNameLayout.setVisibility(View.GONE);
            }else {
                deviceRegisterNameLayout.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            // Any failure, such as an undecryptable or malformed SKU list, stops setup at that
            // point and is reported to both analytics and the error log. Views configured before
            // the failure stay as they are.
            AnalyticsTracker.logEvent(MyApplication.getAppContext(), "Exception "+e.toString() );
            ErrorReporter.getInstance(appContext).log("[UpgradeScreen] inside onCreate() Exception is : " + e.toString());

        }
    }

    @Override
    public void onDestroy() {
        // The superclass teardown runs first. The helper is disposed at most once, and the field
        // is then cleared so a repeated call does nothing; failures are only logged.
        super.onDestroy();
        try {
            ErrorReporter.getInstance(appContext).log("[UpgradeScreen] start of onDestroy()");

            if (billingHelper != null) {
                ErrorReporter.getInstance(appContext).log("[UpgradeScreen] inside onDestroy() mHelper !=null then dispose mHelper ");

                billingHelper.dispose();
            }
            billingHelper = null;

        } catch (Exception e) {

            ErrorReporter.getInstance(appContext).log("[UpgradeScreen] inside onDestroy() Exception in mHelper.dispose() -> " + e.toString());

        }
    }

    /**
     * Subscribes to the first row's SKU, which after details load holds the first product's store
     * SKU. When it equals plusOneYearSku, the first branch subscribes to that same value, so the
     * check only changes which message is logged.
     */
    public void onBuyVpn12MonthPremium(View arg0) {
        try {
            AnalyticsTracker.logEvent(UpgradeLicenceActivity.this,getResources().getString(R.string.event_iap_12month));
            AppConfig.encrypt(PreferenceStore.getUserName(appContext));
            if(oneYearSku.equalsIgnoreCase(plusOneYearSku)) {
                ErrorReporter.getInstance(appContext).log("[UpgradeScreen] start of onBuyVpn12MonthPremiumPlus()" );
                billingProcessor.subscribe(this,plusOneYearSku);
            }else {
                ErrorReporter.getInstance(appContext).log("[UpgradeScreen] start of onBuyVpn12MonthPremium()" );
                billingProcessor.subscribe(this,oneYearSku);
            }

        } catch (Exception e) {
            ErrorReporter.getInstance(appContext).log("[UpgradeScreen] inside onBuyVpn12MonthPremium() Exception is : " + e.toString());

        }
    }

    /**
     * Always subscribes to plusOneYearSku, whatever product the first row currently shows.
     */
    public void onBuyVpn12MonthPremiumPlus(View arg0) {
        try {
            AnalyticsTracker.logEvent(UpgradeLicenceActivity.this, getResources().getString(R.string.event_iap_12month));
            ErrorReporter.getInstance(appContext).log("[UpgradeScreen] start of onBuyVpn12MonthPremiumPlus()");

            AppConfig.encrypt(PreferenceStore.getUserName(appContext));
            billingProcessor.subscribe(this,plusOneYearSku);
        }catch (Exception e){
            ErrorReporter.getInstance(appContext).log("[UpgradeScreen] inside onBuyVpn12MonthPremium() Exception is : " + e.toString());
        }
    }

    /**
     * Subscribes to the second row's SKU. As in the 12-month handler, both branches end up
     * subscribing to the same value when the SKUs are equal, so only the log line differs.
     */
    public void onBuyVpn1MonthPremium(View arg0) {
        try {
            AnalyticsTracker.logEvent(UpgradeLicenceActivity.this,getResources().getString(R.string.event_iap_1month));

            String enc_userName = AppConfig.encrypt(PreferenceStore.getUserName(appContext));

            if(oneMonthSku.equalsIgnoreCase(plusOneYearSku)) {
                ErrorReporter.getInstance(appContext).log("[UpgradeScreen] start of onBuyVpn12MonthPremiumPlus()" );
                billingProcessor.subscribe(this,plusOneYearSku);
            }else {
                ErrorReporter.getInstance(appContext).log("[UpgradeScreen] start of  onBuyVpn1MonthPremium() ");

                DebugLog.log("[UpgradeLicenceActivity] inside onBuyVpn1MonthPremium() enc_userName  "+enc_userName);

                billingProcessor.subscribe(this,oneMonthSku);
            }

        } catch (Exception e) {
            ErrorReporter.getInstance(appContext).log("[UpgradeScreen] inside onBuyVpn1MonthPremium() Exception is : " + e.toString());

        }
    }

    /**
     * Uses a fixed SKU string that is not taken from the server list. onProductPurchased maps that
     * same string to server product id 78.
     */
    public void onBuyVpn6MonthPremium(View arg0) {
        try {
            AnalyticsTracker.logEvent(UpgradeLicenceActivity.this,getResources().getString(R.string.event_iap_6month));


            ErrorReporter.getInstance(appContext).log("[UpgradeScreen] start of onBuyVpn6MonthPremium() ");

            String enc_userName = AppConfig.encrypt(PreferenceStore.getUserName(appContext));

            billingProcessor.subscribe(this,"com.norribex.falcovpn.premium_sub_6months");

        } catch (Exception e) {
            ErrorReporter.getInstance(appContext).log("[UpgradeScreen] inside onBuyVpn6MonthPremium() Exception is : " + e.toString());

        }
    }

    /**
     * Returns true for every item, so the menu event is always treated as handled; only the home
     * button closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs the screen view and the country on every start, so returning to this screen logs
        // them again.
        AnalyticsTracker.logScreen(this,getResources().getString(R.string.iap_screen));
        AnalyticsTracker.logEvent(getApplicationContext(), "Country : " + AppConfig.getCountry(getApplicationContext()));
    }

    /**
     * Passes the received message code on to ResponseHandler.
     */
    private Handler mPublicHandler = new Handler() {

        private boolean handled = false;

        @Override
        public void handleMessage(Message msg) {

            try {

                DebugLog.log("code is :" + msg.what);
                DebugLog.log("\r\n[UpgradeLicenceActivity]: Class name " + getClass().getName().toString() + msg.what);

                // display receives ResponseHandler's static responseCode and responseMessage as
                // they stand after processCode has handled msg.what, so the two calls must stay in
                // this order.
                ResponseHandler.processCode(UpgradeLicenceActivity.this, msg.what);


                ResponseHandler.display(UpgradeLicenceActivity.this, ResponseHandler.responseCode, ResponseHandler.responseMessage);

            } catch (Exception e) {
                ErrorReporter.getInstance(getApplicationContext()).log(e.toString() + "\r\n[SignUPINActivity]: Exception occured inside Handler");
            }
        }
    };



    /**
     * Posts the receipt parameters to upgradeUrl and returns true only when the response's
     * ErrorCode is 100 or 420. A null response waits one second and posts again, for at most three
     * posts. For example, null, null, then ErrorCode 100 gives true on the third pass, while three
     * nulls give false.
     */
    public static boolean notifyReceiptToServer(Context context, String upgradeUrl, String productId, String remoteTransactionId, String upgradeStatues, String code, HashMap<String, Object> parameter) {
        boolean updateNotifyStatus = false;
        // retries only while the server gives no response, at most three times
        for (int i = 0; i < 3; i++) {
            try {
                DebugLog.log("[UpgradeLicenceActivity] inside updateReceiptNotifyToServer() enable this after setting");

                JSONObject response = ServerClient.post(context, upgradeUrl, parameter);

                if (response == null) {
                    try {
                        // The one-second sleep blocks the calling thread; notifyToServer2 calls
                        // this method from its worker thread.
                        Thread.sleep(1000);
                    } catch (Exception e2) {
                        ErrorReporter.getInstance(context).log("[UpgradeLicenceActivity]: Exception in checkServerForCommands : " + e2.toString());
                    }
                    continue;
                } else {

                    /**request has gone to server**/


                    if (!(response.isNull("ErrorCode"))) {
                        // Any other code, for example 500, leaves the result false without
                        // retrying.
                        String errorCode = response.getString("ErrorCode");
                        if (errorCode.equals("100") || errorCode.equals("420")) {
                            updateNotifyStatus = true;
                        }
                    } else {
                        // A missing or JSON-null ErrorCode also counts as failure.
                        ErrorReporter.getInstance(context).log("[UpgradeLicenceActivity] inside upgrageNotifyToServer() response code is NULL");
                    }

                }
            } catch (Exception e) {
                ErrorReporter.getInstance(context).log("[UpgradeLicenceActivity] inside upgrageNotifyToServer() Exception is : " + e.toString());

            }
            // Reached after any non-null response or a caught exception, so errors and rejected
            // receipts end the loop without another attempt.
            break;
        }

        return updateNotifyStatus;
    }

    /**
     * Runs the server notification off the UI thread. It chooses RENEW for users already stored as
     * PREMIUM or PREMIUM PLUS and UPGRADE otherwise, then submits the receipt and records the new
     * user type. Here code is the server product id, while callers pass the order id as productId
     * and the raw purchase response as remoteTransactionId.
     */
    private void notifyToServer2(final String code, final String productId, final String remoteTransactionId) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Set before any network call, so these flags hold even when the receipt later
                    // fails to reach the server.
                    AppConfig.purchaseCompleted = true;
                    AppConfig.activationStatus = "ACTIVATED";
                    ErrorReporter.getInstance(appContext).log("[UpgradeDialoguActivitity] notifyToServer() inside run() ");

                    DebugLog.log("[UpgradeLicenceActivity] inside run() enable this ");

                    String upgradeUrl = null;
                    String upGradeStaues = "";
                    String userType = PreferenceStore.getUserType(UpgradeLicenceActivity.this);

                    // Case is ignored, so the PREMIUM Plus value written below also counts as a
                    // renewal on the next purchase.
                    if (userType.equalsIgnoreCase("PREMIUM") || userType.equalsIgnoreCase("PREMIUM PLUS")) {
						upgradeUrl = AppConfig.getServerUrl(appContext) + "/app/ord/renew.do?userName=" + PreferenceStore.getUserName(UpgradeLicenceActivity.this) + "&licenseKey=" + AppConfig.licenseKey
								+ "&productId=" + code
								+ "&remoteTransactionId=" + productId + "&inAppPurchase=1&build=DROID-1.251.0&platform=android";
						upGradeStaues = "RENEW";
					} else {

                        upgradeUrl = AppConfig.getServerUrl(appContext) + "/app/ord/upgrade.do?userName=" + PreferenceStore.getUserName(UpgradeLicenceActivity.this) + "&licenseKey=" + AppConfig.licenseKey
                                + "&productId=" + code
                                + "&remoteTransactionId=" + productId + "&inAppPurchase=1&build=DROID-1.251.0&platform=android";
                        upGradeStaues = "UPGRADE";
                    }

					DebugLog.log("[UpgradeLicenceActivity] inside run() " + upGradeStaues);

                        ErrorReporter.getInstance(appContext).log("[UpgradeLicenceActivity] inside run() update notify url is disabled in this version" );
                        boolean upgradeStatues = true;

					DebugLog.log("[UpgradeLicenceActivity] inside run() upgradeStatues" + upgradeStatues);
					String upgrageReceiptUrl = AppConfig.getServerUrl(appContext) + "/app/ord/receipt/update.do?";
					// The map holds the order id, raw response, status and server product id. It
					// is both the POST body and, on failure, the value saved as pending.
					HashMap<String, Object> requestParameter = AppConfig.buildReceiptParameters(appContext, productId, remoteTransactionId, upGradeStaues, code);
					if (notifyReceiptToServer(UpgradeLicenceActivity.this, upgrageReceiptUrl, productId, remoteTransactionId, upGradeStaues, code, requestParameter)) {
						// A successful submission overwrites any earlier pending receipt.
						PreferenceStore.setPendingReceipt(appContext, "");
						ErrorReporter.getInstance(appContext).log("[UpgradeLicenceActivity] receipt submitted success run() ");

					} else {
						// When every attempt fails or the server answers with another code, the
						// map's toString form is encrypted and stored as the pending receipt.
						PreferenceStore.setPendingReceipt(appContext, AppConfig.encrypt(requestParameter.toString()));
						ErrorReporter.getInstance(appContext).log("[UpgradeLicenceActivity] receipt submitted error run() resubmit again" + requestParameter.toString());
					}

                    AppConfig.purchaseCompleted = true;

                    // Only the plus product id yields PREMIUM Plus, and every other code,
                    // including 78, stores PREMIUM. The type is written whether or not the receipt
                    // reached the server.
                    if (code.equalsIgnoreCase(AppConfig.oneYearPlusProductId)) {
                        PreferenceStore.setUserType(appContext, "PREMIUM Plus");
                    } else {
                        PreferenceStore.setUserType(appContext, "PREMIUM");
                    }
                    // Opens the home page and closes this screen after the receipt attempt,
                    // however it turned out; an exception earlier in run skips both.
                    Intent ui = AppConfig.createIntent(appContext, Home_Page.class);
                    startActivity(ui);
                    finish();

                } catch (Exception e) {
                    ErrorReporter.getInstance(appContext).log("[UpgradeScreen] inside run() Exception is :" + e.toString());

                }

            }
        });
        t.start();
    }

    @Override
    public void onProductPurchased(String event, PurchaseInfo purchaseInfo) {
        try {
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("UpgradeLicenceActivity inside onProductPurchased ");
            if(purchaseInfo != null) {
                DebugLog.log("[UpgradeLicenceActivity] inside onProductPurchased() " + purchaseInfo.responseData);
            }else{
                DebugLog.log("[UpgradeLicenceActivity] inside onProductPurchased() purchase object is null");
            }

            if (purchaseInfo.purchaseData.productId.equals(oneMonthSku)) {
                AnalyticsTracker.logEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.event_iap_1monthsuceess));
                ErrorReporter.getInstance(appContext).log("[UpgradeLicenceActivity] inside onProductPurchased -> purchase item is " + oneMonthSku);
                String purchaseData = purchaseInfo.purchaseData.purchaseToken;
                String productId = purchaseInfo.purchaseData.orderId;
                // The order id is passed as notifyToServer2's productId, and the raw response data
                // as its remoteTransactionId.
                notifyToServer2(AppConfig.oneMonthProductId, productId, purchaseInfo.responseData);
                onPurchaseCompleted();
            } else if (purchaseInfo.purchaseData.productId.equals("com.norribex.falcovpn.premium_sub_6months")) {
                ErrorReporter.getInstance(appContext).log("[UpgradeLicenceActivity] inside onProductPurchased -> purchase item is com.norribex.falcovpn.premium_sub_6months");
                String purchaseData = purchaseInfo.purchaseData.purchaseToken;
                String productId = purchaseInfo.purchaseData.orderId;
                notifyToServer2("78", productId, purchaseInfo.responseData);
                onPurchaseCompleted();

            } else if (purchaseInfo.purchaseData.productId.equals(oneYearSku)) {
                AnalyticsTracker.logEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.event_iap_12monthsuceess));
                ErrorReporter.getInstance(appContext).log("[UpgradeLicenceActivity] inside mPurchaseFinishedListener -> purchase item is " + oneYearSku);
                String purchaseData = purchaseInfo.purchaseData.purchaseToken;
                String productId = purchaseInfo.purchaseData.orderId;

                notifyToServer2(AppConfig.oneYearProductId, productId, purchaseInfo.responseData);
                onPurchaseCompleted();

            } else if (purchaseInfo.purchaseData.productId.equals(plusOneYearSku)) {
                AnalyticsTracker.logEvent(getApplicationContext(), getApplicationContext().getResources().getString(R.string.event_iap_12monthsuceess_plus));
                ErrorReporter.getInstance(appContext).log("[UpgradeLicenceActivity] inside mPurchaseFinishedListener -> purchase item is " + plusOneYearSku);
                String purchaseData = purchaseInfo.purchaseData.purchaseToken;
                String productId = purchaseInfo.purchaseData.orderId;
                notifyToServer2(AppConfig.oneYearPlusProductId, productId, purchaseInfo.responseData);
                onPurchaseCompleted();
            } else {
                // A SKU matching no branch is only logged; no receipt is sent and the user type is
                // left unchanged.
                ErrorReporter.getInstance(appContext).log("[UpgradeLicenceActivity] inside onProductPurchased -> There is no Item match with Available on Play Store");
            }

        }catch (Exception e){
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("UpgradeLicenceActivity inside onProductPurchased ");

        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        ErrorReporter.getInstance(MyApplication.getAppContext()).log("UpgradeLicenceActivity inside onPurchaseHistoryRestored ");
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {
        ErrorReporter.getInstance(MyApplication.getAppContext()).log("UpgradeLicenceActivity inside onBillingError errorCode: "+i +" | error: "+throwable);
    }

    @Override
    public void onBillingInitialized() {
        ErrorReporter.getInstance(MyApplication.getAppContext()).log("UpgradeLicenceActivity inside onBillingInitialized ");
        try {

            ArrayList<String> iapItemList = new ArrayList<String>();
            ArrayList<String> prices = new ArrayList<>();
            for(SKU_POJO sku : skuSettings.getProducts()) {
                playStoreSkus.add(sku.getPlayStoreSku());
                secureteenIds.add(sku.getSecureteenId());
                AnalyticsTracker.logEvent(getApplicationContext(),"SecureteenProductId : "+sku.getSecureteenId());

                productMonths.add(sku.getMonths());
            }
            iapItemList.add("com.norribex.parentalcontrol.secureteen.premiumplus__1year_79");
            iapItemList.add("com.norribex.parentalcontrol.secureteen.premium__1year");

            billingProcessor.getSubscriptionsListingDetailsAsync(playStoreSkus, new BillingProcessor.ISkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(List<SkuDetails> list) {

                    DebugLog.log("UpgradeLicenceActivity.getSubscriptionsListingDetailsAsync inside onSkuDetailsResponse "+list);

                    // Pairs detail i with product i by position, so titles and prices line up with
                    // productMonths and the SKU lists only while the store returns details in
                    // request order.
                    for (int i = 0; i < skuSettings.getProducts().size(); i++) {

                        prices.add(list.get(i).priceText);
                        productTitles.add(list.get(i).title);
                        productPrices.add(list.get(i).priceValue + "");
                        AnalyticsTracker.logEvent(getApplicationContext(),"Product : "+list.get(i).title);
                        AnalyticsTracker.logEvent(getApplicationContext(),"Price : "+list.get(i).priceText);
                    }

                    /**With a single SKU the first row takes the second row's background**/
                    if (prices.size() == 1) {
                        table1Row.setBackgroundColor(appContext.getResources().getColor(R.color.table_2_row));
                    }
                    /**Handling based on 1st SKU value, sometimes 1st item may null**/
                    if (prices.get(0) != null) {
                        // The month count picks the label: 12 shows a per-year price with the
                        // annual title, or the plus title when the SKU is plusOneYearSku. A count
                        // of 1 shows a per-month price, and any other count, for example 6, shows
                        // the price for 6 months with the monthly title.
                        int month = productMonths.get(0);
                        if (month == 12) {
                            if(playStoreSkus.get(0).equals(plusOneYearSku)){
                                twelveMonthPriceText.setText(getApplicationContext().getResources().getString(R.string.iab_title, prices.get(0), getApplicationContext().getResources().getString(R.string.year)));
                                table1RowText.setText(getApplicationContext().getResources().getString(R.string.SecureTeen_Premium_Annual_package_plus));
                            }else {
                                twelveMonthPriceText.setText(getApplicationContext().getResources().getString(R.string.iab_title, prices.get(0), getApplicationContext().getResources().getString(R.string.year)));
                                table1RowText.setText(getApplicationContext().getResources().getString(R.string.SecureTeen_Premium_Annual_package));
                            }
                        } else if (month == 1) {
                            table1RowText.setText(getApplicationContext().getResources().getString(R.string.SecureTeen_Premium_Monthly_package));
                            twelveMonthPriceText.setText(getApplicationContext().getResources().getString(R.string.iab_title, prices.get(0), getApplicationContext().getResources().getString(R.string.month)));
                        } else {
                            table1RowText.setText(getApplicationContext().getResources().getString(R.string.SecureTeen_Premium_Monthly_package));
                            twelveMonthPriceText.setText(getApplicationContext().getResources().getString(R.string.iab_title, prices.get(0), month + " " + getApplicationContext().getResources().getString(R.string.month)));
                        }
                        // From here on, the first-row buy button and purchase matching use the
                        // first product's store SKU and server id.
                        oneYearSku = playStoreSkus.get(0).toString();
                        AppConfig.oneYearProductId = secureteenIds.get(0).toString();

                        // A one-month product hides the sub-price line and centres the row text.
                        // Longer terms pass the numeric price and the month count, for example 12,
                        // to getMonthlyPrice for the sub-price line.
                        if (month == 1) {
                            twelveMonthSubPriceText.setVisibility(View.GONE);
                            twelveMonthPriceText.setGravity(Gravity.CENTER);
                            table1RowText.setGravity(Gravity.CENTER);
                        } else {
                            twelveMonthSubPriceText.setText(getApplicationContext().getResources().getString(R.string.iab_sub_price, AppConfig.getMonthlyPrice(Double.parseDouble(productPrices.get(0)), month)));
                        }

                    }

                    /**Handling based on 2nd SKU value, sometimes 2nd item may null**/
                    if (prices.size() > 1 && prices.get(1) != null) {
                        // Applies the same rules as the first row to the second row's views. The
                        // second product's SKU and server id replace oneMonthSku and
                        // AppConfig.oneMonthProductId.
                        int month = productMonths.get(1);
                        if (month == 12) {
                            if(playStoreSkus.get(1).equals(plusOneYearSku)){
                                table2RowText.setText(getApplicationContext().getResources().getString(R.string.SecureTeen_Premium_Annual_package_plus));
                                oneMonthPriceText.setText(getApplicationContext().getResources().getString(R.string.iab_title, prices.get(1), getApplicationContext().getResources().getString(R.string.year)));

                            }else {
                                table2RowText.setText(getApplicationContext().getResources().getString(R.string.SecureTeen_Premium_Annual_package));
                                oneMonthPriceText.setText(getApplicationContext().getResources().getString(R.string.iab_title, prices.get(1), getApplicationContext().getResources().getString(R.string.year)));

                            }
                        } else if (month == 1) {
                            table2RowText.setText(getApplicationContext().getResources().getString(R.string.SecureTeen_Premium_Monthly_package));
                            oneMonthPriceText.setText(getApplicationContext().getResources().getString(R.string.iab_title, prices.get(1), getApplicationContext().getResources().getString(R.string.month)));
                        } else {
                            table2RowText.setText(getApplicationContext().getResources().getString(R.string.SecureTeen_Premium_Monthly_package));
                            oneMonthPriceText.setText(getApplicationContext().getResources().getString(R.string.iab_title, prices.get(1), month + " " + getApplicationContext().getResources().getString(R.string.month)));

                        }
                        oneMonthSku = playStoreSkus.get(1).toString();
                        AppConfig.oneMonthProductId = secureteenIds.get(1).toString();
                        // This text is replaced in both branches below: it is hidden for a
                        // one-month product and overwritten by the formatted sub-price otherwise.
                        oneMonthSubPriceText.setText(AppConfig.getMonthlyPrice(Double.parseDouble(productPrices.get(1)),1) + "");
                        if (month == 1) {
                            oneMonthSubPriceText.setVisibility(View.GONE);
                            oneMonthPriceText.setGravity(Gravity.CENTER);
                            // Unlike the first row, the title here is only centred vertically.
                            table2RowText.setGravity(Gravity.CENTER_VERTICAL);
                        } else {
                            oneMonthSubPriceText.setText(getApplicationContext().getResources().getString(R.string.iab_sub_price, AppConfig.getMonthlyPrice(Double.parseDouble(productPrices.get(1)), month)));
                        }
                    }
                }

                @Override
                public void onSkuDetailsError(String error) {
                    // On error, the rows keep their layout defaults and the static SKUs keep
                    // whatever values they already had.
                    DebugLog.log("UpgradeLicenceActivity.getSubscriptionsListingDetailsAsync inside onSkuDetailsError : "+error);
                }
            });

        }catch (Exception e){
            // Catches failures while collecting products or starting the request, not failures
            // inside the callbacks that run later.
            ErrorReporter.getInstance(MyApplication.getAppContext()).log("UpgradeLicenceActivity inside onBillingInitialized "+e.toString());
        }
    }
}

/*
 * Tests of the FAQ, help and contact pages, the upgrade screen with and without a purchase, the
 * payment launcher, and the expired-licence and missing-feature screens. Most pages are built with
 * Robolectric.buildActivity and checked through the intents they start, the last address their web
 * view loaded, and the visibility of device_register_name_linear_layout, which changes with the
 * stored plan. Purchases go straight into onProductPurchased with a PurchaseInfo built from JSON.
 * The test server's receipt list and PreferenceStore's user type show what was recorded. drain()
 * empties the started-activity queue after the dashboard opens, so later checks see only what the
 * page under test starts.
 */
package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.norribex.parentalcontrol.secureteen.account.PreferenceStore;
import com.norribex.parentalcontrol.secureteen.registration.PaymentScreenLauncher;
import com.norribex.parentalcontrol.secureteen.registration.UninstallOptionsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

/** FAQs, help and contact pages, purchase, the licence screens. */
public class HelpAndLicenceTest extends AppTest {
    /**
     * Product id passed to onProductPurchased and repeated inside the purchase JSON.
     */
    private static final String SIX_MONTHS = "com.norribex.falcovpn.premium_sub_6months";
    /**
     * The Robolectric application, used for preferences, strings and the started-activity queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * getCompoundDrawables returns left, top, right and bottom, so index 2 is the arrow drawn at
     * the header's right; the shadow reports the resource it was created from.
     */
    private static int arrow(Activity a, int header) {
        return shadowOf(((TextView) a.findViewById(header)).getCompoundDrawables()[2]).getCreatedFromResId();
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, and the
     * first match is clicked; with no match, get(0) throws.
     */
    private static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private void drain() {
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * The signature argument is empty; only the orderId, productId and purchaseToken fields are
     * filled.
     */
    private static PurchaseInfo purchase(String orderId, String sku) {
        return new PurchaseInfo("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"t\"}", "");
    }

    @Test
    public void faqHeadersOpenOneGuideAtATimeWithItsImagesArrowAndScroll() {
        FAQs_Page faq = Robolectric.buildActivity(FAQs_Page.class).setup().get();
        // Shown before any purchase; the purchase test checks that it is hidden afterwards.
        assertEquals(View.VISIBLE, visibility(faq, R.id.device_register_name_linear_layout));
        ScrollView scroll = faq.findViewById(R.id.faqs_scroll_view);
        faq.findViewById(R.id.supported_features_by_secureteen_tv).performClick();
        // Idles the main looper for 100 ms so any delayed scroll has run; this header must leave
        // the page at the top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, scroll.getScrollY());
        // "how it works" scrolls to its own guide
        faq.findViewById(R.id.how_secureteen_work_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int top = faq.findViewById(R.id.how_secureteen_work_guide).getTop();
        assertTrue(top > 0);
        // The expected scroll is the guide's top clamped to the largest scroll the view allows,
        // content height minus view height: with a top of 900, content of 1500 and a view of 800,
        // it would be 700.
        assertEquals(Math.min(top, scroll.getChildAt(0).getHeight() - scroll.getHeight()), scroll.getScrollY());

        int[] headers = {R.id.android_faqs_tv, R.id.ios_faqs_tv, R.id.supported_features_by_secureteen_tv, R.id.how_secureteen_work_tv,
                R.id.what_st_parent_app_tv, R.id.what_st_child_app_tv, R.id.what_reg_code_tv, R.id.reinstall_child_tv};
        int[] guides = {R.id.android_guide, R.id.ios_guide, R.id.supported_features_guide, R.id.how_secureteen_work_guide,
                R.id.what_st_parent_app_guide, R.id.what_st_child_app_guide, R.id.what_reg_code_guide, R.id.reinstall_child_guide};
        // Opening any header closes the others: only guide h is visible, and only its header shows
        // the down arrow.
        for (int h = 0; h < headers.length; h++) {
            faq.findViewById(headers[h]).performClick();
            for (int g = 0; g < guides.length; g++) {
                assertEquals(g == h ? View.VISIBLE : View.GONE, visibility(faq, guides[g]));
                assertEquals(g == h ? R.drawable.faqs_arrow_down : R.drawable.arrow_forward, arrow(faq, headers[g]));
            }
        }
        // The loop ended with this guide open, so a second tap on its header closes it.
        faq.findViewById(R.id.reinstall_child_tv).performClick();
        assertEquals(View.GONE, visibility(faq, R.id.reinstall_child_guide));
        assertEquals(R.drawable.arrow_forward, arrow(faq, R.id.reinstall_child_tv));
        int[] images = {R.id.secureteen_android_22, R.id.secureteen_ios_10, R.id.secureteen_android_77, R.id.st_3};
        for (int id : images) {
            // Images appear later, so the test waits until each has a drawable.
            assertTrue(waitFor(() -> ((ImageView) faq.findViewById(id)).getDrawable() != null));
        }
    }

    @Test
    public void helpAndContactPagesLoadTheirAddressesInTheirWebViews() {
        ExpiredLicenceActivityNew expired = Robolectric.buildActivity(ExpiredLicenceActivityNew.class).setup().get();
        // Reload on the expired screen starts Help_Page, which is then built from that intent.
        expired.findViewById(R.id.reload_button).performClick();
        Help_Page help = Robolectric.buildActivity(Help_Page.class, nextStarted()).setup().get();
        assertEquals("https://www.parentapp.example/faq", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        CountactUs_Page contact = Robolectric.buildActivity(CountactUs_Page.class).setup().get();
        assertEquals("https://support.company.example?", shadowOf((WebView) contact.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(contact, R.id.device_register_name_linear_layout));
    }

    @Test
    public void withoutPlayStoreTheUpgradeScreenListsTheStoredProductsAndSellsNothing() throws Exception {
        new ParentFixture().openDashboard();
        // Clears what the dashboard started, including the expired screen, so assertNull below
        // sees only launches from the upgrade page.
        drain();
        UpgradeLicenceActivity up = Robolectric.buildActivity(UpgradeLicenceActivity.class).setup().get();
        // The rows are visible even though no prices came back, as the empty texts show.
        assertEquals(View.VISIBLE, up.table1Row.getVisibility());
        assertEquals(View.VISIBLE, up.table2Row.getVisibility());
        assertEquals("", up.table1RowText.getText().toString() + up.twelveMonthPriceText.getText());
        assertEquals(View.VISIBLE, visibility(up, R.id.device_register_name_linear_layout));
        assertEquals(10, ((ListView) up.findViewById(R.id.premium_feature_lv)).getAdapter().getCount());
        // None of these taps may start a page or send a receipt, and the stored plan must stay
        // BASIC.
        up.table1Row.performClick();
        up.table2Row.performClick();
        click(up, "Premium, 6 months");
        click(up, "Premium Plus, 12 months");
        // A second of idle time lets any delayed launch run before the queue is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(server.getReceipts().isEmpty());
        assertEquals("BASIC", PreferenceStore.getUserType(app));
    }

    @Test
    public void purchaseDoneUploadsTheReceiptStoresThePlanAndTheDashboardStillChecksTheLicence() throws Exception {
        ParentFixture parent = new ParentFixture();
        parent.openDashboard();
        drain();
        UpgradeLicenceActivity up = Robolectric.buildActivity(UpgradeLicenceActivity.class).setup().get();
        // A completed six-month purchase sends the parent home and posts one receipt to the
        // server.
        up.onProductPurchased(SIX_MONTHS, purchase("GPA.1", SIX_MONTHS));
        assertEquals(Home_Page.class.getName(), nextStartedClass());
        JSONObject receipt = server.getReceipts().get(0);
        // Four receipt fields are joined with slashes so one assertion checks them all; the
        // licence key must be the fixture's.
        assertEquals("78/GPA.1/UPGRADE/" + parent.licenseKey, receipt.getString("productId") + "/" + receipt.getString("orderId")
                + "/" + receipt.getString("upgradeStatus") + "/" + receipt.getString("licenseKey"));
        // After this purchase, both the FAQ and contact pages hide the view.
        assertEquals("PREMIUM", PreferenceStore.getUserType(app));
        assertEquals(View.GONE, visibility(Robolectric.buildActivity(FAQs_Page.class).setup().get(), R.id.device_register_name_linear_layout));
        assertEquals(View.GONE, visibility(Robolectric.buildActivity(CountactUs_Page.class).setup().get(), R.id.device_register_name_linear_layout));

        up = Robolectric.buildActivity(UpgradeLicenceActivity.class).setup().get();
        // A second purchase is recorded as RENEW and stores "PREMIUM Plus"; after it the contact
        // page shows the view again while the FAQ page keeps it hidden.
        up.onProductPurchased(UpgradeLicenceActivity.plusOneYearSku, purchase("GPA.2", UpgradeLicenceActivity.plusOneYearSku));
        assertEquals(Home_Page.class.getName(), nextStartedClass());
        assertEquals("RENEW", server.getReceipts().get(1).getString("upgradeStatus"));
        assertEquals("PREMIUM Plus", PreferenceStore.getUserType(app));
        assertEquals(View.GONE, visibility(Robolectric.buildActivity(FAQs_Page.class).setup().get(), R.id.device_register_name_linear_layout));
        assertEquals(View.VISIBLE, visibility(Robolectric.buildActivity(CountactUs_Page.class).setup().get(), R.id.device_register_name_linear_layout));

        // The stored plan does not bypass the dashboard's check, which still starts the
        // expired-licence screen.
        assertEquals(ExpiredLicenceActivityNew.class.getName(), parent.openDashboard().getComponent().getClassName());
    }

    @Test
    public void paymentScreenLauncherOpensThePurchaseScreenOnEveryStart() {
        ActivityController<PaymentScreenLauncher> launcher = Robolectric.buildActivity(PaymentScreenLauncher.class).setup();
        assertEquals(UpgradeLicenceActivity.class.getName(), nextStartedClass());
        // Stopping and restarting the launcher must start the upgrade screen again, not only on
        // first creation.
        launcher.pause().stop().restart();
        assertEquals(UpgradeLicenceActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void expiredLicenceRenewsOrDefersBackToTheDashboardsLicenceCheck() throws Exception {
        Intent expired = new ParentFixture().openDashboard();
        drain();
        // Built from the intent the dashboard started, so it carries the same extras.
        ExpiredLicenceActivityNew screen = Robolectric.buildActivity(ExpiredLicenceActivityNew.class, expired).setup().get();
        assertEquals(app.getString(R.string.expired_text), ((TextView) screen.findViewById(R.id.username)).getText().toString());
        screen.findViewById(R.id.renewBtn).performClick();
        assertEquals(UpgradeLicenceActivity.class.getName(), nextStartedClass());
        // Renew also finishes the expired screen.
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(ExpiredLicenceActivityNew.class, expired).setup().get();
        screen.findViewById(R.id.laterBtn).performClick();
        Intent home = nextStarted();
        assertEquals(Home_Page.class.getName(), home.getComponent().getClassName());
        // Later stores expiry_prompt_deferred in the app_settings preferences before going home.
        assertTrue(app.getSharedPreferences("app_settings", 0).getBoolean("expiry_prompt_deferred", false));
        // Even with the deferral stored, the home page built from that intent starts the expired
        // screen again.
        Robolectric.buildActivity(Home_Page.class, home).setup();
        assertEquals(ExpiredLicenceActivityNew.class.getName(), nextStartedClass());
    }

    @Test
    public void featureNotInPlanShowsTheNameAndImageItWasGiven() {
        // The screen must show whatever name and image resource the caller passes in these extras.
        Intent gate = new Intent(app, ExpiredScreenSingleFeature.class).putExtra("featureName", "Time control")
                .putExtra("featureImage", R.drawable.non_availibilty_time_control);
        ExpiredScreenSingleFeature screen = Robolectric.buildActivity(ExpiredScreenSingleFeature.class, gate).setup().get();
        assertEquals("Time control", ((TextView) screen.findViewById(R.id.toptitle)).getText().toString());
        ImageView image = screen.findViewById(R.id.image);
        assertEquals(R.drawable.non_availibilty_time_control, shadowOf(image.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.renewBtn).performClick();
        assertEquals(UpgradeLicenceActivity.class.getName(), nextStartedClass());
        screen = Robolectric.buildActivity(ExpiredScreenSingleFeature.class, gate).setup().get();
        // Later only finishes the screen; no page is started.
        screen.findViewById(R.id.laterBtn).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void childExpiredScreenClosesToSignInOrOffersUninstall() {
        ExpiredLicenceActivity screen = Robolectric.buildActivity(ExpiredLicenceActivity.class).setup().get();
        // The body is the format string filled in with the expired text.
        assertEquals(app.getString(R.string.expired_sc_body_text, app.getString(R.string.expired_text)),
                ((TextView) screen.findViewById(R.id.expired_sc_body_textView)).getText().toString());
        // Both buttons are found by their text, and each check builds a fresh screen.
        click(screen, "Close");
        Intent signIn = nextStarted();
        assertEquals(SignUPINActivity.class.getName(), signIn.getComponent().getClassName());
        // Close opens SignUPINActivity in its sign-in mode through the launchActivity extra.
        assertEquals("signin", signIn.getStringExtra("launchActivity"));
        screen = Robolectric.buildActivity(ExpiredLicenceActivity.class).setup().get();
        click(screen, "Uninstall");
        Intent uninstall = nextStarted();
        assertEquals(UninstallOptionsActivity.class.getName(), uninstall.getComponent().getClassName());
        // The uninstall page is told through callFromActivity which screen opened it.
        assertEquals("ExpiredLicenceActivity", uninstall.getStringExtra("callFromActivity"));
    }
}

/*
 * requestVpn shows the consent screen only when the system needs it; otherwise it calls
 * onActivityResult itself, so starting the filter and moving on happen in one place. Every outcome
 * (consent granted, refused, or a failure) ends in goToNextScreen.
 */
package com.norribex.parentalcontrol.secureteen.registration;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.view.View;

import com.norribex.parentalcontrol.secureteen.R;
import com.norribex.parentalcontrol.secureteen.dnsvpn.VpnImpl;
import com.norribex.parentalcontrol.secureteen.support.AnalyticsTracker;
import com.norribex.parentalcontrol.secureteen.support.AppConfig;
import com.norribex.parentalcontrol.secureteen.support.ErrorReporter;

/**
 * VPN step of registration, used when the account filters the web through the VPN. It asks for
 * the system's VPN consent, starts the filter, and continues with the device-admin step.
 */
public class VPNUsageActivitorActivity extends Activity {
    private static final int VPN_CONSENT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vpn_usage_activator);
    }

    public void requestVpn(View view) {
        AnalyticsTracker.trackEvent(this, "VPN Activator Button");
        try {
            Intent consent = VpnService.prepare(this);
            // prepare returns null when consent was already given, so the result is passed on as
            // RESULT_OK.
            if (consent != null) {
                startActivityForResult(consent, VPN_CONSENT);
            } else {
                onActivityResult(VPN_CONSENT, RESULT_OK, null);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance(this).report(e.toString() + "\r\n[VPNUsageActivitorActivity]: Exception occured inside requestVpn");
            // On failure the VPN is skipped and the wizard still moves on.
            goToNextScreen(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VPN_CONSENT) {
            if (resultCode == RESULT_OK) {
                // The filter starts only with consent; after a refusal the wizard moves on without
                // it.
                startService(new Intent(this, VpnImpl.class));
            }
            goToNextScreen(null);
        }
    }

    public void goToNextScreen(View view) {
        startActivity(AppConfig.createIntent(this, AdminUsageActivitorActivity.class));
        // Finishing removes this step from the back stack, so the next step can't return to it.
        finish();
    }

    /**
     * Back is ignored; the screen is left through its buttons.
     */
    @Override
    public void onBackPressed() {
    }
}

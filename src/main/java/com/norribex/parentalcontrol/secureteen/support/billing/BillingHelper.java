/*
 * Defines a billing helper whose listener interfaces are empty and whose methods act on nothing.
 */
package com.norribex.parentalcontrol.secureteen.support.billing;

import android.content.Intent;

/**
 * Leftover of an older billing path, still named by UpgradeLicenceActivity but never created
 * there. Purchases go through the billing library; this helper handles nothing.
 */
public class BillingHelper
{
    public interface PurchaseListener {
    }

    public interface SetupListener {
    }

    /**
     * Always returns false, so callers handle every activity result themselves.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}

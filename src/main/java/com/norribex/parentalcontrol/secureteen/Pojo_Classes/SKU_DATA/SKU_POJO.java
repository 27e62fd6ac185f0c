/*
 * Gson model of one purchasable product, read from the products list of SKU_SETTINGS_POJO. months
 * is boxed, so it is null when the key is missing.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.SKU_DATA;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One product on sale: the app's product id, the store's SKU for it and its length in
 * months.
 */
public class SKU_POJO {

    @SerializedName("secureteenId")
    @Expose
    private String secureteenId;
    @SerializedName("playStoreSku")
    @Expose
    private String playStoreSku;
    @SerializedName("months")
    @Expose
    private Integer months;

    public String getSecureteenId() {
        return secureteenId;
    }

    public String getPlayStoreSku() {
        return playStoreSku;
    }

    public Integer getMonths() {
        return months;
    }
}

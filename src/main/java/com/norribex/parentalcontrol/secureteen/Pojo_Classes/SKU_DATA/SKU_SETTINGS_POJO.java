/*
 * Gson wrapper of the product list. products stays null when the key is missing, so callers check
 * it before iterating.
 */
package com.norribex.parentalcontrol.secureteen.Pojo_Classes.SKU_DATA;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The products on sale, as {"products":[...]}.
 */
public class SKU_SETTINGS_POJO {

    @SerializedName("products")
    @Expose
    private List<SKU_POJO> products;

    public List<SKU_POJO> getProducts() {
        return products;
    }
}

/* Stand-in for anjlab's SkuDetails: a product as the store lists it. */
package com.anjlab.android.iab.v3;

import java.util.Locale;

public class SkuDetails {
    public final String productId;
    public final String title;
    public final String description;
    public final Double priceValue;
    public final String priceText;
    public final Long priceLong;
    public final String currency;

    SkuDetails(String productId, String title, String description, double price, String currency) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.priceValue = price;
        // Built here as code and amount, such as "USD 0.99"; Play supplies its own localized price
        // text.
        this.priceText = String.format(Locale.US, "%s %.2f", currency, price);
        this.priceLong = Math.round(price * 1000000);
        this.currency = currency;
    }
}

/*
 * Turns one product object from the server's JSON into an immutable value, with missing keys
 * falling back to empty strings or zeros. From that value it derives the sale-aware price, a
 * non-warranty flag and an absolute logo URL. Store.parse creates one per catalog entry.
 */
package com.renmelor.app.data;

import org.json.JSONObject;

public class Product {
    public final int id;
    public final String name, slug, logo, category, categoryName, delivery, desc, saleLabel;
    public final int price, salePrice, salePct, secondsLeft;
    public final boolean nonWarranty;

    public Product(JSONObject j) {
        id = j.optInt("id");
        name = j.optString("name");
        slug = j.optString("slug");
        price = j.optInt("price");
        // Falls back to price when the key is absent, so salePrice is not 0 just because no sale
        // was sent.
        salePrice = j.optInt("sale_price", price);
        salePct = j.optInt("sale_pct");
        secondsLeft = j.optInt("seconds_left");
        saleLabel = j.optString("sale_label");
        logo = j.optString("logo");
        category = j.optString("category", "other");
        categoryName = j.optString("category_name");
        delivery = j.optString("delivery");
        desc = j.optString("desc");
        // Server flag, or a keyword match in name/description.
        nonWarranty = j.optBoolean("non_warranty") || detectNonWarranty(name, desc);
    }

    public static boolean detectNonWarranty(String name, String desc) {
        String hay = ((name == null ? "" : name) + " " + (desc == null ? "" : desc)).toLowerCase();
        // Name and description are joined with a space, so a description starting "As is" still
        // matches " as is". The (?s) flag lets the NW check see past line breaks. "Plan NW 30d"
        // matches, while "unwrap" does not.
        if (hay.contains("non-warrant") || hay.contains("non warrant") || hay.contains("nonwarrant")
                || hay.contains("no-warrant") || hay.contains("no warrant")
                || hay.contains("without warrant") || hay.contains("as-is") || hay.contains(" as is")) {
            return true;
        }
        // "NW" shorthand, bounded by non-letters so it can't match mid-word.
        return hay.matches("(?s).*(?:^|[^a-z])nw(?:[^a-z]|$).*");
    }

    /** Sale-aware amount actually charged. */
    public int payable() { return salePct > 0 ? salePrice : price; }

    /** Absolute logo URL (relative logos are resolved against the site). */
    public String imageUrl() {
        if (logo == null || logo.isEmpty()) return "";
        if (logo.startsWith("http")) return logo;
        // Values already starting with "http" are returned unchanged. "img/a.png" and "/img/a.png"
        // both become BASE + "/img/a.png".
        return Api.BASE + (logo.startsWith("/") ? logo : "/" + logo);
    }
}

package com.renmelor.app.data;

import org.json.JSONObject;

public class Category {
    public final String key, name, label, emoji, image;
    public final int count;

    public Category(JSONObject o) {
        // Falls back to "id" when the object has no "key".
        key   = o.optString("key", o.optString("id"));
        name  = o.optString("name");
        // Defaults to the name.
        label = o.optString("label", name);
        emoji = o.optString("emoji", "🛍");
        count = o.optInt("count");
        image = o.optString("image");
    }

    /**
     * Absolute URL of the category image. Relative paths resolve against the
     * storefront origin; returns "" when there is no image.
     */
    public String imageUrl() {
        if (image == null || image.isEmpty()) return "";
        // Any value starting with "http" is taken as absolute. "img/a.png" becomes BASE +
        // "/img/a.png".
        if (image.startsWith("http")) return image;
        return Api.BASE + (image.startsWith("/") ? image : "/" + image);
    }
}

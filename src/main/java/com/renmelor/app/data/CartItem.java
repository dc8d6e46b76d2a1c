/*
 * A cart line built from a Product or from JSON, written back by toJson under the same five keys
 * so stored lines reload.
 */
package com.renmelor.app.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CartItem {
    public final int id;
    public final String name;
    public final String logo;
    public final int price;
    public int qty;

    public CartItem(Product p, int qty) {
        this.id = p.id; this.name = p.name; this.logo = p.imageUrl();
        // Price is the product's payable amount; quantity is clamped to at least 1.
        this.price = p.payable(); this.qty = Math.max(1, qty);
    }
    public CartItem(JSONObject o) {
        this.id = o.optInt("id"); this.name = o.optString("name");
        this.logo = o.optString("logo"); this.price = o.optInt("price");
        this.qty = Math.max(1, o.optInt("qty", 1));
    }
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try { o.put("id", id); o.put("name", name); o.put("logo", logo); o.put("price", price); o.put("qty", qty); }
        catch (JSONException ignored) {}
        return o;
    }
    /**
     * Unit price times quantity, e.g. 250 × 3 = 750.
     */
    public int lineTotal() { return price * qty; }
}

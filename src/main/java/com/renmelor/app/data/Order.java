/*
 * Reads an order from JSON, with fallback keys for its name and amount.
 */
package com.renmelor.app.data;

import org.json.JSONObject;

/** An order from /app/api/me → orders[]. */
public class Order {
    public final int id;
    public final String name;
    public final String status;
    public final int amount;
    public final int qty;
    public final String createdAt;
    public final String keys;

    public Order(JSONObject o) {
        id        = o.optInt("id");
        // Prefers "product_name", falling back to "name" and then an empty string.
        name      = o.optString("product_name", o.optString("name"));
        status    = o.optString("status");
        // Takes "amount" if present, otherwise "price", otherwise 0.
        amount    = o.optInt("amount", o.optInt("price"));
        qty       = o.optInt("qty", 1);
        createdAt = o.optString("created_at");
        keys      = o.optString("keys");
    }

    /** True when the status is "delivered" or "completed" (case-insensitive). */
    public boolean delivered() {
        // A null status is treated as empty and so reads as not delivered.
        String s = status == null ? "" : status.toLowerCase();
        return s.equals("delivered") || s.equals("completed");
    }
}

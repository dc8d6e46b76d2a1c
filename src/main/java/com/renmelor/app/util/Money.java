package com.renmelor.app.util;

import java.util.Locale;

public final class Money {
    private Money() {}

    /** Rupees as the screens write them: 500 gives "₹500", 1000 gives "₹1,000". */
    public static String inr(int amount) {
        return String.format(Locale.US, "₹%,d", amount);
    }
}

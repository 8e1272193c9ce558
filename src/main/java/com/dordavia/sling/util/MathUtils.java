package com.dordavia.sling.util;

import java.math.BigDecimal;

public class MathUtils {

    /**
     * Rounds half up to the given number of decimals.
     */
    public static float round(float value, int decimals) {
        // Going through the float's text avoids its binary error: 2.675f gives 2.68, not 2.67.
        return new BigDecimal(Float.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}

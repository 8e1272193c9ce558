package com.dordavia.sling.model;

/**
 * Model for Sling Partner list
 */
public class SlingPartners {
    /**
     * Partner ids as plain int constants; values must stay stable wherever they are stored or
     * sent.
     */
    public static final int PARTNER_ROBI = 1;
    public static final int PARTNER_OOREDOO_MMR = 2;
    public static final int PARTNER_OOREDOO_KUWAIT = 3;
}

/*
 * Stand-in for the tracking service's event (com.adjust.sdk.AdjustEvent): a token and, for a
 * sale, its revenue.
 */
package com.adjust.sdk;

public class AdjustEvent {
    final String token;
    String revenue = null;

    public AdjustEvent(String eventToken) {
        token = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue + " " + currency;
    }
}

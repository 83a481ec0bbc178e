// Small replacement for TalkingData's charge reports (com.tendcloud.tenddata is not served): each
// charge request by order id, and whether it succeeded.
package com.tendcloud.tenddata;

import java.util.LinkedHashMap;
import java.util.Map;

public class TDGAVirtualCurrency {
    public static class Charge {
        public final String iapId;
        public final double currencyAmount;
        public final String currencyType;
        public final double virtualCurrencyAmount;
        public final String paymentType;
        public boolean succeeded;

        Charge(String iapId, double currencyAmount, String currencyType, double virtualCurrencyAmount, String paymentType) {
            this.iapId = iapId;
            this.currencyAmount = currencyAmount;
            this.currencyType = currencyType;
            this.virtualCurrencyAmount = virtualCurrencyAmount;
            this.paymentType = paymentType;
        }
    }

    private static final Map<String, Charge> sCharges = new LinkedHashMap<String, Charge>();

    public static synchronized void onChargeRequest(String orderId, String iapId, double currencyAmount,
                                                    String currencyType, double virtualCurrencyAmount, String paymentType) {
        sCharges.put(orderId, new Charge(iapId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType));
    }

    public static synchronized void onChargeSuccess(String orderId) {
        Charge charge = sCharges.get(orderId);
        if (charge != null) {
            charge.succeeded = true;
        }
    }

    public static synchronized Charge getCharge(String orderId) {
        return sCharges.get(orderId);
    }
}

package com.bririrex.app.sdk.bz.vod.model;

/**
 * A data plan bought for a camera's SIM card: which card, when it is valid (ms), and the plan
 * itself (flow in MB, price, type 1 main plan / 2 add-on).
 */
public class BoughtRatePlan {
    private SimCardParamInfo simInfo = new SimCardParamInfo();
    private long effectiveDate;
    private long expiryDate;
    private SimRatePlan simRatePlan = new SimRatePlan();

    public static class SimRatePlan {
        private double ratePlanFlow;
        private double ratePlanPrice;
        private int ratePlanType;

        public double getRatePlanFlow() {
            return ratePlanFlow;
        }

        public double getRatePlanPrice() {
            return ratePlanPrice;
        }

        public int getRatePlanType() {
            return ratePlanType;
        }
    }

    public SimCardParamInfo getSimInfo() {
        return simInfo;
    }

    public long getEffectiveDate() {
        return effectiveDate;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public SimRatePlan getSimRatePlan() {
        return simRatePlan;
    }

    @Override
    public String toString() {
        return "BoughtRatePlan [effectiveDate=" + effectiveDate + ", expiryDate=" + expiryDate + ", type="
                + simRatePlan.getRatePlanType() + ", flow=" + simRatePlan.getRatePlanFlow() + "]";
    }
}

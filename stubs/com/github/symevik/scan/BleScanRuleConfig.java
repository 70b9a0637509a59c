/*
 * Stand-in for com.github.symevik.scan.BleScanRuleConfig (the BLE library the app was built with):
 * which advertisers a BleManager scan reports and how long the scan runs.
 */
package com.github.symevik.scan;

public class BleScanRuleConfig {
    public static final long DEFAULT_SCAN_TIME_OUT = 10000;

    private String[] deviceNames;
    private boolean fuzzy;
    private long scanTimeOut = DEFAULT_SCAN_TIME_OUT;

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    /**
     * True when the rule names no device, or when the name equals one of the names (fuzzy: holds
     * one of them). A device that advertises no name never matches a naming rule.
     */
    public boolean matchesName(String name) {
        if (deviceNames == null || deviceNames.length == 0) {
            return true;
        }
        if (name == null) {
            return false;
        }
        for (String wanted : deviceNames) {
            if (wanted == null) {
                continue;
            }
            if (fuzzy ? name.contains(wanted) : name.equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private String[] deviceNames;
        private boolean fuzzy;
        private long scanTimeOut = DEFAULT_SCAN_TIME_OUT;

        /** @param fuzzy true: a name holding one of the names matches; false: only an equal name */
        public Builder setDeviceName(boolean fuzzy, String... names) {
            this.fuzzy = fuzzy;
            this.deviceNames = names;
            return this;
        }

        /** Scan length in ms; 0 or less scans until the scan is replaced. */
        public Builder setScanTimeOut(long timeOut) {
            this.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.deviceNames = deviceNames;
            config.fuzzy = fuzzy;
            config.scanTimeOut = scanTimeOut;
            return config;
        }
    }
}

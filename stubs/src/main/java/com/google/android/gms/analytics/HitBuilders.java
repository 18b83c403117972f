// Replacement for Google Analytics' com.google.android.gms.analytics.HitBuilders (not served by any registry).
// Each builder builds a hit's parameter map (Measurement Protocol names).
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public class HitBuilders {
    public static class HitBuilder {
        final Map<String, String> params = new TreeMap<>();

        HitBuilder(String type) {
            params.put("&t", type);
        }

        public Map<String, String> build() {
            return new TreeMap<>(params);
        }
    }

    public static class TransactionBuilder extends HitBuilder {
        public TransactionBuilder() {
            super("transaction");
        }

        public TransactionBuilder setTransactionId(String id) {
            params.put("&ti", id);
            return this;
        }

        public TransactionBuilder setAffiliation(String affiliation) {
            params.put("&ta", affiliation);
            return this;
        }

        public TransactionBuilder setRevenue(double revenue) {
            params.put("&tr", String.valueOf(revenue));
            return this;
        }

        public TransactionBuilder setTax(double tax) {
            params.put("&tt", String.valueOf(tax));
            return this;
        }

        public TransactionBuilder setShipping(double shipping) {
            params.put("&ts", String.valueOf(shipping));
            return this;
        }

        public TransactionBuilder setCurrencyCode(String currency) {
            params.put("&cu", currency);
            return this;
        }
    }

    public static class ItemBuilder extends HitBuilder {
        public ItemBuilder() {
            super("item");
        }

        public ItemBuilder setTransactionId(String id) {
            params.put("&ti", id);
            return this;
        }

        public ItemBuilder setName(String name) {
            params.put("&in", name);
            return this;
        }

        public ItemBuilder setSku(String sku) {
            params.put("&ic", sku);
            return this;
        }

        public ItemBuilder setCategory(String category) {
            params.put("&iv", category);
            return this;
        }

        public ItemBuilder setPrice(double price) {
            params.put("&ip", String.valueOf(price));
            return this;
        }

        public ItemBuilder setQuantity(long quantity) {
            params.put("&iq", String.valueOf(quantity));
            return this;
        }

        public ItemBuilder setCurrencyCode(String currency) {
            params.put("&cu", currency);
            return this;
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            params.put("&ev", String.valueOf(value));
            return this;
        }
    }

    public static class ExceptionBuilder extends HitBuilder {
        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            params.put("&exd", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            params.put("&exf", fatal ? "1" : "0");
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class SocialBuilder extends HitBuilder {
        public SocialBuilder() {
            super("social");
        }

        public SocialBuilder setNetwork(String network) {
            params.put("&sn", network);
            return this;
        }

        public SocialBuilder setAction(String action) {
            params.put("&sa", action);
            return this;
        }

        public SocialBuilder setTarget(String target) {
            params.put("&st", target);
            return this;
        }
    }

    public static class TimingBuilder extends HitBuilder {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            params.put("&utc", category);
            return this;
        }

        public TimingBuilder setValue(long value) {
            params.put("&utt", String.valueOf(value));
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            params.put("&utv", variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            params.put("&utl", label);
            return this;
        }
    }
}

/*
 * Wraps a single String, Counters, which can be given at construction or set afterwards.
 */
package com.valrinia.model;

public class MessageCounterModel {

    /**
     * Counters is public, so callers can read or overwrite it directly as well as through the
     * accessors.
     */
    public String Counters;

    public MessageCounterModel() {
    }

    public MessageCounterModel(String Counters) {
        this.Counters = Counters;
    }

    public String getCounters() {
        return Counters;
    }

    public void setCounters(String counters) {
        Counters = counters;
    }

}

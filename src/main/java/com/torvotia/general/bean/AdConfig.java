/*
 * Eleven settings of one ad type, with read-only getters and no setters. Whatever maps the entry
 * writes the fields directly, so a field it leaves unset reads 0, or null for type.
 */
package com.torvotia.general.bean;

/**
 * Online settings of one ad type, mapped from an entry of the settings file's "ad_config" list.
 */
public class AdConfig {
    private String type;
    private int swi;
    private int mode;
    private int impCapacity;
    private int startInterval;
    private int impInterval;
    private int startTime;
    private int impTime;
    private int delay;
    private int chance;
    private int close;

    /**
     * Nothing here checks ranges, so zero or negative values reach callers exactly as mapped.
     */
    public String getType() { return type; }
    public int getSwi() { return swi; }
    public int getMode() { return mode; }
    public int getImpCapacity() { return impCapacity; }
    public int getStartInterval() { return startInterval; }
    public int getImpInterval() { return impInterval; }
    public int getStartTime() { return startTime; }
    public int getImpTime() { return impTime; }
    public int getDelay() { return delay; }
    public int getChance() { return chance; }
    public int getClose() { return close; }

    @Override
    public String toString() {
        return "AdConfig{type=" + type + ", swi=" + swi + ", mode=" + mode + ", impCapacity=" + impCapacity
                + ", startInterval=" + startInterval + ", impInterval=" + impInterval + ", startTime=" + startTime
                + ", impTime=" + impTime + ", delay=" + delay + ", chance=" + chance + ", close=" + close + "}";
    }
}

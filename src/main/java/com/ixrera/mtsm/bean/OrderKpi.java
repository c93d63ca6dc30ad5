package com.ixrera.mtsm.bean;

/**
 * One rating choice of a work order: its name (好评, 一般, 差评 ...) and value.
 */
public class OrderKpi {

    private String kpiName;
    /**
     * kpi is the value paired with kpiName. This class is not stored.
     */
    private int kpi;

    public String getKpiName() {
        return kpiName;
    }

    public void setKpiName(String kpiName) {
        this.kpiName = kpiName;
    }

    public int getKpi() {
        return kpi;
    }

    public void setKpi(int kpi) {
        this.kpi = kpi;
    }
}

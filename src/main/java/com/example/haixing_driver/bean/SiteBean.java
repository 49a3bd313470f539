/*
 * Plain mutable bean for one site on a line, with a getter and setter per field and no logic,
 * validation or defaults beyond Java's zero values.
 */
package com.example.haixing_driver.bean;

/**
 * @Description: 线路信息
 */
public class SiteBean {


    private String relId;
    /**
     * Kept as the raw string it is given; the class never checks or interprets its value.
     */
    private String upordown;
    private String lineId;
    private String siteId;
    /**
     * Defaults to 0 when never set, which cannot be told apart from an explicit order of 0.
     */
    private int siteOrder;
    /**
     * The Object-typed fields accept any value with no type checks, so readers must check and cast
     * what they get back.
     */
    private Object begEarlyTime;
    private Object endLatestTime;
    private Object line;
    private Object site;
    private String siteName;
    /**
     * Holds the site's display name; lastSiteName below is a separate Object field.
     */
    private Object lastSiteName;
    /**
     * Longitude and latitude as doubles; both stay 0.0 if never set, so a missing position reads
     * as the point 0,0.
     */
    private double sitelon;
    private double sitelat;

    public String getRelId() {
        return relId;
    }

    public void setRelId(String relId) {
        this.relId = relId;
    }

    public String getUpordown() {
        return upordown;
    }

    public void setUpordown(String upordown) {
        this.upordown = upordown;
    }

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public int getSiteOrder() {
        return siteOrder;
    }

    public void setSiteOrder(int siteOrder) {
        this.siteOrder = siteOrder;
    }

    public Object getBegEarlyTime() {
        return begEarlyTime;
    }

    public void setBegEarlyTime(Object begEarlyTime) {
        this.begEarlyTime = begEarlyTime;
    }

    public Object getEndLatestTime() {
        return endLatestTime;
    }

    public void setEndLatestTime(Object endLatestTime) {
        this.endLatestTime = endLatestTime;
    }

    public Object getLine() {
        return line;
    }

    public void setLine(Object line) {
        this.line = line;
    }

    public Object getSite() {
        return site;
    }

    public void setSite(Object site) {
        this.site = site;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public Object getLastSiteName() {
        return lastSiteName;
    }

    public void setLastSiteName(Object lastSiteName) {
        this.lastSiteName = lastSiteName;
    }

    public double getSitelon() {
        return sitelon;
    }

    public void setSitelon(double sitelon) {
        this.sitelon = sitelon;
    }

    public double getSitelat() {
        return sitelat;
    }

    public void setSitelat(double sitelat) {
        this.sitelat = sitelat;
    }
}

/*
 * Price between two places: a double price and the start and end names, the start kept in a field
 * spelled strat with matching getStrat and setStrat.
 */
package com.seltevel.cctong.bean;

public class Price {
    private double price;//价格
    private String strat;//起点
    private String end;//终点

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getStrat() {
        return strat;
    }

    public void setStrat(String strat) {
        this.strat = strat;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}

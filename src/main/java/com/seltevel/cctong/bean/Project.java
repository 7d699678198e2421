/*
 * Selectable item with id, name, description, unit price and a chosen count.
 */
package com.seltevel.cctong.bean;

public class Project {
    private int id;
    private String proname;//名称
    private String description;//描述
    private double price;//单价
    /**
     * Count starts at 0 and the setter accepts any int, including negatives.
     */
    private int count;//选择数量

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProname() {
        return proname;
    }

    public void setProname(String proname) {
        this.proname = proname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

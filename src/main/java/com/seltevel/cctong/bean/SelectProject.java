/*
 * Write-only record of a chosen item: id, name and number, with setters and no getters.
 */
package com.seltevel.cctong.bean;

public class SelectProject {
    private int id;
    private String proname;
    private int number;//数量

    public void setId(int id) {
        this.id = id;
    }

    public void setProname(String proname) {
        this.proname = proname;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}

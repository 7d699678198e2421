/*
 * Selectable area entry: a name plus a select flag that can be toggled; id can be set but has no
 * getter.
 */
package com.seltevel.cctong.bean;

public class Location {
    private int id;
    private String areaname;//地区名
    private boolean select;//是否选中

    public void setId(int id) {
        this.id = id;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

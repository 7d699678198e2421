/*
 * Holds one complaint option: its text and a selected flag that starts false.
 */
package com.seltevel.cctong.ridemodule.entity;

public class ComplaintsClass {
    private String content;
    private boolean isSelect;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}

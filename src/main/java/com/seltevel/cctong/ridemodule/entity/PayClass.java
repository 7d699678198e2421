/*
 * Holds one payment option for display: a title, content text, an icon resource id, and a selected
 * flag that defaults to false.
 */
package com.seltevel.cctong.ridemodule.entity;

public class PayClass {
    private String title;
    private String content;
    /**
     * Stays 0 until setImageView is called, since int fields default to 0.
     */
    private int imageView;//图标资源id
    private boolean isSelect;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getImageView() {
        return imageView;
    }

    public void setImageView(int imageView) {
        this.imageView = imageView;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}

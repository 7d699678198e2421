/*
 * Holds one display request: whether a tab bar and a title are shown, the title text, and whether
 * the left and right items are shown. The constructor fills all five values at once and each has a
 * getter and a setter, so a receiver can read or change any of them.
 */
package com.seltevel.cctong.eventbus;

public class HiddenOrShowTabEvent {
    private boolean isShowTab;
    private boolean isShowTitle;
    private String  title;
    private boolean isLeftShow;
    private boolean isRightShow;

    /**
     * Stores the arguments as given; nothing is checked, so title may be null.
     */
    public HiddenOrShowTabEvent(boolean isShowTab, boolean isShowTitle, String title, boolean isLeftShow, boolean isRightShow) {
        this.isShowTab = isShowTab;
        this.isShowTitle = isShowTitle;
        this.title = title;
        this.isLeftShow = isLeftShow;
        this.isRightShow = isRightShow;
    }

    public boolean isShowTab() {
        return isShowTab;
    }

    public void setShowTab(boolean showTab) {
        isShowTab = showTab;
    }

    public boolean isShowTitle() {
        return isShowTitle;
    }

    public void setShowTitle(boolean showTitle) {
        isShowTitle = showTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isLeftShow() {
        return isLeftShow;
    }

    public void setLeftShow(boolean leftShow) {
        isLeftShow = leftShow;
    }

    public boolean isRightShow() {
        return isRightShow;
    }

    public void setRightShow(boolean rightShow) {
        isRightShow = rightShow;
    }
}

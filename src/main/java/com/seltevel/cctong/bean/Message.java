/*
 * Plain system message with a long time value, a title and content, bound by MessageAdapter to a
 * list row.
 */
package com.seltevel.cctong.bean;

public class Message {
    /**
     * Passed to TimeUtils.getCurrentTimeMillisecond for display.
     */
    private long addTime;
    private String title;
    private String content;

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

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
}

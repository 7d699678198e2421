/*
 * One notice: id, title, a summary in mark, the address of its full page in contenturl, an int
 * read flag and its time. NoticeAdapter shows mark as the row text, colors the title by isRead and
 * keeps id and contenturl as view tags.
 */
package com.seltevel.cctong.bean;

public class Notice {
    private int id;
    private String title;
    private String mark;
    private String contenturl;//公告地址
    private int isRead;//是否已读
    private long addTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getContenturl() {
        return contenturl;
    }

    public void setContenturl(String contenturl) {
        this.contenturl = contenturl;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}

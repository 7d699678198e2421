/*
 * Holds one rating of a driver: its time, an int score and the text in the field conten, read by
 * DriverEvaluationAdapter.
 */
package com.seltevel.cctong.bean;

public class DriverEvaluation {
    private long addTime;//评价时间
    /**
     * As an int it reaches the rating bar as a whole number, so it yields no half stars.
     */
    private int score;//评分
    private String conten;//评价内容

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getConten() {
        return conten;
    }

    public void setConten(String conten) {
        this.conten = conten;
    }
}

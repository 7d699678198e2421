/*
 * One points change: its score, time, a text reason and an id that can only be set. Score is an
 * int with no sign rule, so gains and deductions both fit.
 */
package com.seltevel.cctong.bean;

public class ScoreDetail {
    private int id;
    private int score;//积分
    private long addTime;
    private String reason;//原因

    public void setId(int id) {
        this.id = id;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}

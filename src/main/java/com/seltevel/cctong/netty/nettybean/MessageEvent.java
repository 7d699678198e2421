/*
 * Wraps a single message string with a getter and a setter.
 */
package com.seltevel.cctong.netty.nettybean;

public class MessageEvent {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

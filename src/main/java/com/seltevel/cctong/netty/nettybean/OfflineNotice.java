/*
 * A mutable holder for one message string, read and set through its accessors.
 */
package com.seltevel.cctong.netty.nettybean;

public class OfflineNotice {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

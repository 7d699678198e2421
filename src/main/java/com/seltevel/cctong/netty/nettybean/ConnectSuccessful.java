/*
 * Empty event posted on EventBus when the Netty channel becomes active.
 */
package com.seltevel.cctong.netty.nettybean;

public class ConnectSuccessful {

}

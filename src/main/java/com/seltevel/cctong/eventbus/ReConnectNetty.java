package com.seltevel.cctong.eventbus;

/**
 * 重新连接Netty
 */
public class ReConnectNetty {
}

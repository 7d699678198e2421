package com.seltevel.cctong.netty.nettybean;

/**
 * 拼车司机端事件类
 */

public class CarpoolingDriver {
}

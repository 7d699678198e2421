package com.seltevel.cctong.eventbus;

/**
 * 返回事件
 */
public class GoBackEvent {

}

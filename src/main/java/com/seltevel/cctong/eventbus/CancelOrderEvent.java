package com.seltevel.cctong.eventbus;

/**
 * 取消订单事件
 */
public class CancelOrderEvent {

}

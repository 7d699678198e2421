package com.seltevel.cctong.eventbus;

/**
 * 支付成功事件
 */
public class PaySuccess {
}

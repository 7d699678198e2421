package com.seltevel.cctong.eventbus;

/**
 * 跳转成功事件
 */
public class JumpTabSuccess {
}

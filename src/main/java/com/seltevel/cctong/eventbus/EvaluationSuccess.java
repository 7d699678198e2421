package com.seltevel.cctong.eventbus;

/**
 * 评论成功事件
 */
public class EvaluationSuccess {
}

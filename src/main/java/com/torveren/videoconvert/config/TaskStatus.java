package com.torveren.videoconvert.config;

/**
 * ordinal() follows this declaration order, so inserting or reordering constants shifts it.
 */
public enum TaskStatus {

    // 准备开始转换
    STATUS_TODO,
    // 开始转换
    STATUS_START,
    // 正在转换
    STATUS_DOING,
    // 任务完成
    STATUS_DONE,
    // 任务失败
    STATUS_FAILED,

}

/*
 * Lists the five states a task can take, from to-do through done or failed.
 */
package com.torveren.videoconvert.common.config;

public enum TaskStatus {
    STATUS_TODO, STATUS_START, STATUS_DOING, STATUS_DONE, STATUS_FAILED
}

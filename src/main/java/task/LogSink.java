/*
 * Receives log lines, plain or tagged, and exposes the TaskInfo of its task.
 */
package task;

public interface LogSink {
    void log(String msg);

    void logTagged(String tag, String msg);

    TaskInfo getTaskInfo();
}

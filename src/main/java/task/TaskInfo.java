package task;

/**
 * 任务信息接口
 * 用于封装任务执行过程中的相关信息
 */
public interface TaskInfo {

    /**
     * The priority value of the task this info describes.
     */
    int getPriority();


    /**
     * 判断任务是否被取消
     *
     * @return true表示任务被取消，false表示任务未被取消
     */
    public boolean isCancelled();
}

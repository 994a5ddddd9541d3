package task;

public abstract class PriorityTask implements Runnable, Comparable<PriorityTask> {

    public PriorityTask(String name) {
        // Field initializers run before this body, so every new task starts at priority 5, not 0.
        priority = 5;
    }

    private int priority = 0;

    public int getPriority() {
        return priority;
    }

    // 优先级高的任务排在前面
    @Override
    public int compareTo(PriorityTask o) {
        // A lower priority returns a positive value, so sorting puts higher priorities first. Equal
        // priorities compare as 0.
        if (this.getPriority() < o.getPriority()) {
            return 1;
        } else if (this.getPriority() > o.getPriority()) {
            return -1;
        } else {
            return 0;
        }
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}

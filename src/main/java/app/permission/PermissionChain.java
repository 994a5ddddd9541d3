/*
 * Singly linked list of steps: addStep appends by setting the tail's next, and start calls only
 * the head's request.
 */
package app.permission;

public class PermissionChain {

    private PermissionStep head;
    private PermissionStep tail;

    public void addStep(PermissionStep step) {
        if (head == null) {
            head = step;
        }
        if (tail != null) {
            tail.next = step;
        }
        tail = step;
    }

    public void start() {
        head.request();
    }

}

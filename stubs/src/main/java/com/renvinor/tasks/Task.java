/* Stand-in for the map engine's task type (com.renvinor core, outside code): a Runnable that a pool may cancel. */
package com.renvinor.tasks;

public interface Task extends Runnable {
    boolean isCancelable();

    void cancel();
}

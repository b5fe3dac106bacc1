/*
 * Defers a task onto a TaskQueue: create captures the queue and the task, and run routes them
 * through TaskQueue.runTask. The task therefore executes under the queue's lock and raises the
 * completed count only if it returns normally.
 */
package com.google.firebase.firestore.util;

// Runnable that passes the task back to the queue through its static accessor.
final class AccessorTaskRunner implements Runnable {
  private final TaskQueue queue;
  private final Runnable task;

  private AccessorTaskRunner(TaskQueue queue, Runnable task) {
    this.queue = queue;
    this.task = task;
  }

  /**
   * This is the only way to build one, since the constructor is private; each call makes a new
   * instance.
   */
  public static Runnable create(TaskQueue queue, Runnable task) {
    return new AccessorTaskRunner(queue, task);
  }

  @Override
  public void run() {
    // Delegates when run, not when built, passing both captured references to the static accessor.
    TaskQueue.runTask(queue, task);
  }
}

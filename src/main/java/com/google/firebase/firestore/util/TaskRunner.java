/*
 * Has the same shape as QueuedTaskRunner: create captures a queue and a task, and run calls the
 * queue's synchronized run, which executes the task under the queue's monitor and counts it only
 * if it finishes normally.
 */
package com.google.firebase.firestore.util;

// Runnable that hands the task to the queue's instance method.
final class TaskRunner implements Runnable {
  private final TaskQueue queue;
  private final Runnable task;

  private TaskRunner(TaskQueue queue, Runnable task) {
    this.queue = queue;
    this.task = task;
  }

  /**
   * Each call returns a new instance.
   */
  public static Runnable create(TaskQueue queue, Runnable task) {
    return new TaskRunner(queue, task);
  }

  @Override
  public void run() {
    // The queue is used only when run, so a null queue given to the factory throws
    // NullPointerException here, not at construction.
    queue.run(task);
  }
}

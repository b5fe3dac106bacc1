/*
 * Defers a task onto a TaskQueue by calling its synchronized run directly, so the task runs while
 * holding the queue's monitor and counts as completed only if it returns without throwing.
 */
package com.google.firebase.firestore.util;

// Runnable that hands the task to the queue's instance method.
final class QueuedTaskRunner implements Runnable {
  private final TaskQueue queue;
  private final Runnable task;

  private QueuedTaskRunner(TaskQueue queue, Runnable task) {
    this.queue = queue;
    this.task = task;
  }

  /**
   * The constructor is private; each call makes a new instance.
   */
  public static Runnable create(TaskQueue queue, Runnable task) {
    return new QueuedTaskRunner(queue, task);
  }

  @Override
  public void run() {
    // The queue is dereferenced only when run, so a null queue given to the factory throws
    // NullPointerException here, not when built.
    queue.run(task);
  }
}

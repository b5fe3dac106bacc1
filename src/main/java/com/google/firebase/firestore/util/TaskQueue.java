/*
 * run holds the queue's monitor across the task and the increment, and completedCount takes the
 * same monitor, so a read never lands mid-task; a task that throws is not counted.
 */
package com.google.firebase.firestore.util;

/**
 * Runs the tasks handed to it one at a time, in the order they arrive, and counts those that ran.
 */
final class TaskQueue {
  private int completed;

  synchronized void run(Runnable task) {
    task.run();
    completed++;
  }

  static void runTask(TaskQueue queue, Runnable task) {
    queue.run(task);
  }

  /**
   * The number of tasks run so far.
   */
  static Object completedCount(TaskQueue queue) {
    synchronized (queue) {
      return queue.completed;
    }
  }
}

/*
 * Wraps a TaskQueue so its completed-task count can be read as a Callable; each call reads the
 * count through TaskQueue.completedCount under the queue's lock and returns it boxed as an
 * Integer.
 */
package com.google.firebase.firestore.util;

import java.util.concurrent.Callable;

// Callable that returns the queue's result through its static accessor.
final class CompletedCountCallable implements Callable {
  private final TaskQueue queue;

  private CompletedCountCallable(TaskQueue queue) {
    this.queue = queue;
  }

  /**
   * The constructor is private, so this factory is the only way to build one.
   */
  public static Callable create(TaskQueue queue) {
    return new CompletedCountCallable(queue);
  }

  @Override
  public Object call() {
    // Each call goes to the accessor again; nothing is cached here.
    return TaskQueue.completedCount(queue);
  }
}

package com.google.firebase.firestore.u98b1u7c3eu8836u9dd9u7229u77e1u9f47u7ac8;

/**
 * Runs the tasks handed to it one at a time, in the order they arrive, and counts those that ran.
 */
final class u98b1u7c3eu7c72u9dd9u8836 {
  private int completed;

  synchronized void 貜癵矡簾颱(u8c9cu7229u9f47u9dd9.u8c9cu7229u9f47u7675u9f47u7675u9dd9u7229.u98b1u7c72u77e1u9b1au9dd9u8c9cu9c45 task) {
    task.run();
    completed++;
  }

  static void access$600(u98b1u7c3eu7c72u9dd9u8836 queue, u8c9cu7229u9f47u9dd9.u8c9cu7229u9f47u7675u9f47u7675u9dd9u7229.u98b1u7c72u77e1u9b1au9dd9u8c9cu9c45 task) {
    queue.貜癵矡簾颱(task);
  }

  /**
   * The number of tasks run so far.
   */
  static Object access$200(u98b1u7c3eu7c72u9dd9u8836 queue) {
    synchronized (queue) {
      return queue.completed;
    }
  }
}

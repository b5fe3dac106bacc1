package com.google.firebase.firestore.u98b1u7c3eu8836u9dd9u7229u77e1u9f47u7ac8;

// Runnable that hands the task to the queue's instance method.
final class u98b1u7c3eu7c3e implements Runnable {
  private final u98b1u7c3eu7c72u9dd9u8836 貜爩齇鷙;
  private final u8c9cu7229u9f47u9dd9.u8c9cu7229u9f47u7675u9f47u7675u9dd9u7229.u98b1u7c72u77e1u9b1au9dd9u8c9cu9c45 貜爩龘;

  private u98b1u7c3eu7c3e(u98b1u7c3eu7c72u9dd9u8836 queue, u8c9cu7229u9f47u9dd9.u8c9cu7229u9f47u7675u9f47u7675u9dd9u7229.u98b1u7c72u77e1u9b1au9dd9u8c9cu9c45 task) {
    this.貜爩齇鷙 = queue;
    this.貜爩龘 = task;
  }

  /**
   * Each call returns a new instance.
   */
  public static Runnable 貜爩齇癵齇癵鷙爩(u98b1u7c3eu7c72u9dd9u8836 queue, u8c9cu7229u9f47u9dd9.u8c9cu7229u9f47u7675u9f47u7675u9dd9u7229.u98b1u7c72u77e1u9b1au9dd9u8c9cu9c45 task) {
    return new u98b1u7c3eu7c3e(queue, task);
  }

  @Override
  public void run() {
    // The queue is used only when run, so a null queue given to the factory throws
    // NullPointerException here, not at construction.
    貜爩齇鷙.貜癵矡簾颱(貜爩龘);
  }
}

package com.google.firebase.firestore.u98b1u7c3eu8836u9dd9u7229u77e1u9f47u7ac8;

import java.util.concurrent.Callable;

// Callable that returns the queue's result through its static accessor.
final class u98b1u7c3eu7ac8u98b1u7675u7cf4u9c45 implements Callable {
  private final u98b1u7c3eu7c72u9dd9u8836 貜爩齇癵齇癵鷙爩;

  private u98b1u7c3eu7ac8u98b1u7675u7cf4u9c45(u98b1u7c3eu7c72u9dd9u8836 queue) {
    this.貜爩齇癵齇癵鷙爩 = queue;
  }

  /**
   * The constructor is private, so this factory is the only way to build one.
   */
  public static Callable 貜爩齇癵齇癵鷙爩(u98b1u7c3eu7c72u9dd9u8836 queue) {
    return new u98b1u7c3eu7ac8u98b1u7675u7cf4u9c45(queue);
  }

  @Override
  public Object call() {
    // Each call goes to the accessor again; nothing is cached here.
    return u98b1u7c3eu7c72u9dd9u8836.access$200(貜爩齇癵齇癵鷙爩);
  }
}

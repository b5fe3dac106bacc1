package com.google.firebase.firestore.u98b1u7c3eu7c72u9b1au7c3eu8c9cu8836u7c3eu7cf4;

import android.database.Cursor;

import com.google.firebase.firestore.u98b1u7c3eu98b1u8c9c.u8c9cu7cf4u8c9cu7c72u9f47u8836u9dd9;

/**
 * Stateless mapper from a cursor row to a decoded value.
 */
final class u98b1u7c72u9f15u98b1u8836u9dd9u9dd9 implements u8c9cu7cf4u8c9cu7c72u9f47u8836u9dd9 {
  /**
   * Built once with the class, so the factory always returns this same instance.
   */
  private static final u98b1u7c72u9f15u98b1u8836u9dd9u9dd9 貜爩齇癵齇癵鷙爩 = new u98b1u7c72u9f15u98b1u8836u9dd9u9dd9();

  private u98b1u7c72u9f15u98b1u8836u9dd9u9dd9() {
    /* singleton */
  }

  /**
   * @return the shared mapper instance.
   */
  public static u8c9cu7cf4u8c9cu7c72u9f47u8836u9dd9 貜爩齇癵齇癵鷙爩() {
    return 貜爩齇癵齇癵鷙爩;
  }

  @Override
  public Object apply(Object o) {
    // No state is held. An argument that is not a Cursor throws ClassCastException.
    return u98b1u7c72u9f47u9f98u8836u9f98u98b1u8c9cu9f98.access$300((Cursor) o);
  }
}

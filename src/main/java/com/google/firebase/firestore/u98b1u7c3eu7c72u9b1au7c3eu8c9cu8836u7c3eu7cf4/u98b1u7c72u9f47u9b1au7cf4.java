package com.google.firebase.firestore.u98b1u7c3eu7c72u9b1au7c3eu8c9cu8836u7c3eu7cf4;

import android.database.Cursor;

import com.google.firebase.firestore.u98b1u7c3eu98b1u8c9c.u8c9cu7cf4u8c9cu7c72u9f47u8836u9dd9;

/**
 * Stateless mapper from a cursor row to a decoded value.
 */
final class u98b1u7c72u9f47u9b1au7cf4 implements u8c9cu7cf4u8c9cu7c72u9f47u8836u9dd9 {
  /**
   * Built once with the class, so the factory never allocates.
   */
  private static final u98b1u7c72u9f47u9b1au7cf4 貜爩齇癵齇癵鷙爩 = new u98b1u7c72u9f47u9b1au7cf4();

  private u98b1u7c72u9f47u9b1au7cf4() {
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
    // Calls access$200 where the sibling mapper calls access$300. A non-Cursor argument throws
    // ClassCastException.
    return u98b1u7c72u9f47u9f98u8836u9f98u98b1u8c9cu9f98.access$200((Cursor) o);
  }
}

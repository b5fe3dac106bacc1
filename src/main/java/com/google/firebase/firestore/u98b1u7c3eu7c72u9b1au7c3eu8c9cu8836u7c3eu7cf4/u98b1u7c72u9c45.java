package com.google.firebase.firestore.u98b1u7c3eu7c72u9b1au7c3eu8c9cu8836u7c3eu7cf4;

import android.database.Cursor;

import com.google.firebase.firestore.u98b1u7c3eu98b1u8c9c.u8c9cu7cf4u8c9cu7c72u9f47u8836u9dd9;

/**
 * Maps a cursor row to a value by handing it to the owning instance.
 */
final class u98b1u7c72u9c45 implements u8c9cu7cf4u8c9cu7c72u9f47u8836u9dd9 {
  private final u98b1u7c72u9dd9u7675u7ac8u7c72u9b1a 貜爩齇癵齇癵鷙爩;

  /**
   * Private, so instances come only from the static factory.
   */
  private u98b1u7c72u9c45(u98b1u7c72u9dd9u7675u7ac8u7c72u9b1a source) {
    this.貜爩齇癵齇癵鷙爩 = source;
  }

  /**
   * @param source the instance that decodes each row.
   *
   * @return a mapper bound to the given instance.
   */
  public static u8c9cu7cf4u8c9cu7c72u9f47u8836u9dd9 貜爩齇癵齇癵鷙爩(u98b1u7c72u9dd9u7675u7ac8u7c72u9b1a source) {
    return new u98b1u7c72u9c45(source);
  }

  @Override
  public Object apply(Object o) {
    // An argument that is not a Cursor fails here with ClassCastException before the owning
    // instance sees it.
    return u98b1u7c72u9dd9u7675u7ac8u7c72u9b1a.access$300(貜爩齇癵齇癵鷙爩, (Cursor) o);
  }
}

package com.google.firebase.firestore.u98b1u7c3eu7c72u9b1au7c3eu8c9cu8836u7c3eu7cf4;

import android.database.Cursor;

import com.google.firebase.firestore.u98b1u7c3eu98b1u8c9c.u8c9cu7675;

import java.util.List;
import java.util.Set;

/**
 * Hands each cursor row, together with a target {@link Set} and {@link List},
 * to the owning instance.
 */
final class u98b1u7c72u9c45u9b1au7cf4u77e1u9dd9u9b1au9f15 implements u8c9cu7675 {
  private final u98b1u7c72u9dd9u7675u7ac8u7c72u9b1a 貜爩齇癵齇癵鷙爩;
  private final Set 貜爩齇糴籲蠶鼕;
  private final List 貜爩齇鷙;

  /**
   * Both collections are kept by reference, not copied, so every call sees the caller's current
   * set and list.
   */
  private u98b1u7c72u9c45u9b1au7cf4u77e1u9dd9u9b1au9f15(u98b1u7c72u9dd9u7675u7ac8u7c72u9b1a source, Set keys, List values) {
    this.貜爩齇癵齇癵鷙爩 = source;
    this.貜爩齇糴籲蠶鼕 = keys;
    this.貜爩齇鷙 = values;
  }

  /**
   * @param source the instance that handles each row.
   * @param keys the set passed along with each row.
   * @param values the list passed along with each row.
   *
   * @return a consumer bound to the given instance and collections.
   */
  public static u8c9cu7675 貜爩齇糴籲蠶鼕(u98b1u7c72u9dd9u7675u7ac8u7c72u9b1a source, Set keys, List values) {
    return new u98b1u7c72u9c45u9b1au7cf4u77e1u9dd9u9b1au9f15(source, keys, values);
  }

  @Override
  public void 貜爩齇癵齇癵鷙爩(Object o) {
    // The order is owner, set, list, then row. An argument that is not a Cursor throws
    // ClassCastException.
    u98b1u7c72u9dd9u7675u7ac8u7c72u9b1a.access$100(貜爩齇癵齇癵鷙爩, 貜爩齇糴籲蠶鼕, 貜爩齇鷙, (Cursor) o);
  }
}

package com.google.firebase.firestore.u98b1u7c3eu7c72u9b1au7c3eu8c9cu8836u7c3eu7cf4;

import android.database.Cursor;

import com.google.firebase.firestore.u98b1u7c3eu98b1u8c9c.u8c9cu7675;

import java.util.List;

/**
 * Hands each cursor row, together with a target {@link List}, to the owning instance.
 */
final class u98b1u7c72u9c45u7c3eu9f47u98b1u9f47u77e1 implements u8c9cu7675 {
  private final u98b1u7c72u9dd9u7675u7ac8u7c72u9b1a 貜爩齇癵齇癵鷙爩;
  private final List 貜爩齇糴籲蠶鼕;

  /**
   * Nothing is copied, so later changes to the caller's list are seen by every following call.
   */
  private u98b1u7c72u9c45u7c3eu9f47u98b1u9f47u77e1(u98b1u7c72u9dd9u7675u7ac8u7c72u9b1a source, List rows) {
    this.貜爩齇癵齇癵鷙爩 = source;
    this.貜爩齇糴籲蠶鼕 = rows;
  }

  /**
   * @param source the instance that handles each row.
   * @param rows the list passed along with each row.
   *
   * @return a consumer bound to the given instance and list.
   */
  public static u8c9cu7675 貜爩齇糴籲蠶鼕(u98b1u7c72u9dd9u7675u7ac8u7c72u9b1a source, List rows) {
    return new u98b1u7c72u9c45u7c3eu9f47u98b1u9f47u77e1(source, rows);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void 貜爩齇癵齇癵鷙爩(Object o) {
    // Every row is passed along with the same list; an argument that is not a Cursor throws
    // ClassCastException.
    u98b1u7c72u9dd9u7675u7ac8u7c72u9b1a.access$000(貜爩齇癵齇癵鷙爩, 貜爩齇糴籲蠶鼕, (Cursor) o);
  }
}

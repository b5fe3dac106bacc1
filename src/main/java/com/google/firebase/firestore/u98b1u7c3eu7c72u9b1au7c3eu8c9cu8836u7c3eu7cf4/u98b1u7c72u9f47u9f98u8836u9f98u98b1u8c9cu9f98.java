package com.google.firebase.firestore.u98b1u7c3eu7c72u9b1au7c3eu8c9cu8836u7c3eu7cf4;

import android.database.Cursor;

/**
 * Stateless decoders of a cursor row's first column, reached through the static accessors.
 */
final class u98b1u7c72u9f47u9f98u8836u9f98u98b1u8c9cu9f98 {

  private u98b1u7c72u9f47u9f98u8836u9f98u98b1u8c9cu9f98() {
    /* static accessors only */
  }

  /**
   * The first column as text.
   */
  static Object access$200(Cursor row) {
    return row.getString(0);
  }

  /**
   * The first column as bytes.
   */
  static Object access$300(Cursor row) {
    return row.getBlob(0);
  }
}

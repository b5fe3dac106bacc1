/*
 * Both readers read column 0 of the cursor's current row, so the caller positions the cursor
 * first; the two column mappers call them.
 */
package com.google.firebase.firestore.local;

import android.database.Cursor;

/**
 * Stateless decoders of a cursor row's first column, reached through the static accessors.
 */
final class ColumnReaders {

  private ColumnReaders() {
    /* static accessors only */
  }

  /**
   * The first column as text.
   */
  static Object readString(Cursor row) {
    return row.getString(0);
  }

  /**
   * The first column as bytes.
   */
  static Object readBlob(Cursor row) {
    return row.getBlob(0);
  }
}

/*
 * Adapts the text column reader to java.util.function.Function: getInstance returns the one
 * shared, stateless instance, and apply casts its argument to Cursor and returns
 * ColumnReaders.readString, the current row's first column as text.
 */
package com.google.firebase.firestore.local;

import android.database.Cursor;

import java.util.function.Function;

/**
 * Stateless mapper from a cursor row to a decoded value.
 */
final class StringColumnFunction implements Function {
  /**
   * Built once with the class, so the factory never allocates.
   */
  private static final StringColumnFunction INSTANCE = new StringColumnFunction();

  private StringColumnFunction() {
    /* singleton */
  }

  /**
   * @return the shared mapper instance.
   */
  public static Function getInstance() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object o) {
    // Calls readString where the sibling mapper calls readBlob. A non-Cursor argument throws
    // ClassCastException.
    return ColumnReaders.readString((Cursor) o);
  }
}

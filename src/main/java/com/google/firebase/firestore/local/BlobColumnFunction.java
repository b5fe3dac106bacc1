/*
 * Adapts the blob column reader to java.util.function.Function: callers share the single instance,
 * and apply casts its argument to Cursor and returns ColumnReaders.readBlob, the current row's
 * first column as bytes.
 */
package com.google.firebase.firestore.local;

import android.database.Cursor;

import java.util.function.Function;

/**
 * Stateless mapper from a cursor row to a decoded value.
 */
final class BlobColumnFunction implements Function {
  /**
   * Built once with the class, so the factory always returns this same instance.
   */
  private static final BlobColumnFunction INSTANCE = new BlobColumnFunction();

  private BlobColumnFunction() {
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
    // No state is held. An argument that is not a Cursor throws ClassCastException.
    return ColumnReaders.readBlob((Cursor) o);
  }
}

/*
 * Adapts RowDecoder's de-duplicating path to java.util.function.Consumer: create binds a decoder,
 * a set and a list, and each accept casts its argument to Cursor and forwards all four to
 * RowDecoder.addDistinctRow. That decodes the row's first column and appends it to the list only
 * when the set did not already hold it.
 */
package com.google.firebase.firestore.local;

import android.database.Cursor;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Hands each cursor row, together with a target {@link Set} and {@link List},
 * to the owning instance.
 */
final class DistinctRowConsumer implements Consumer {
  private final RowDecoder source;
  /**
   * Also serves as the record of values already seen; its add result decides whether a row reaches
   * values.
   */
  private final Set keys;
  private final List values;

  /**
   * Both collections are kept by reference, not copied, so every call sees the caller's current
   * set and list.
   */
  private DistinctRowConsumer(RowDecoder source, Set keys, List values) {
    this.source = source;
    this.keys = keys;
    this.values = values;
  }

  /**
   * @param source the instance that handles each row.
   * @param keys the set passed along with each row.
   * @param values the list passed along with each row.
   *
   * @return a consumer bound to the given instance and collections.
   */
  public static Consumer create(RowDecoder source, Set keys, List values) {
    return new DistinctRowConsumer(source, keys, values);
  }

  @Override
  public void accept(Object o) {
    // The order is owner, set, list, then row. An argument that is not a Cursor throws
    // ClassCastException.
    RowDecoder.addDistinctRow(source, keys, values, (Cursor) o);
  }
}

/*
 * Adapts RowDecoder's list-filling path to java.util.function.Consumer: create binds a decoder and
 * a list, and each accept casts its argument to Cursor and lets RowDecoder.addRow append the
 * decoded first column. Fed one row at a time, the list ends up with one value per row in arrival
 * order, duplicates included.
 */
package com.google.firebase.firestore.local;

import android.database.Cursor;

import java.util.List;
import java.util.function.Consumer;

/**
 * Hands each cursor row, together with a target {@link List}, to the owning instance.
 */
final class RowListConsumer implements Consumer {
  private final RowDecoder source;
  private final List rows;

  /**
   * Nothing is copied, so later changes to the caller's list are seen by every following call.
   */
  private RowListConsumer(RowDecoder source, List rows) {
    this.source = source;
    this.rows = rows;
  }

  /**
   * @param source the instance that handles each row.
   * @param rows the list passed along with each row.
   *
   * @return a consumer bound to the given instance and list.
   */
  public static Consumer create(RowDecoder source, List rows) {
    return new RowListConsumer(source, rows);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void accept(Object o) {
    // Every row is passed along with the same list; an argument that is not a Cursor throws
    // ClassCastException.
    RowDecoder.addRow(source, rows, (Cursor) o);
  }
}

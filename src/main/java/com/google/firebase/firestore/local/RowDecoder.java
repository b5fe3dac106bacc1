/*
 * Turns a cursor row's first column into a Java value chosen by the column's storage type, then
 * either returns it or adds it to collections the caller supplies. The three static accessors are
 * what the adapter classes call; each forwards to a private instance method, and every path goes
 * through decode.
 */
package com.google.firebase.firestore.local;

import android.database.Cursor;

import java.util.List;
import java.util.Set;

/**
 * Decodes cursor rows for the mappers and consumers of this package, which reach it through the
 * static accessors.
 */
final class RowDecoder {

  static Object decodeRow(RowDecoder owner, Cursor row) {
    return owner.decode(row);
  }

  static void addRow(RowDecoder owner, List rows, Cursor row) {
    owner.decodeInto(rows, row);
  }

  static void addDistinctRow(RowDecoder owner, Set keys, List values, Cursor row) {
    owner.decodeInto(keys, values, row);
  }

  /**
   * The row's first column, as the type the cursor holds it in.
   */
  private Object decode(Cursor row) {
    // Example: an INTEGER column yields a Long and a FLOAT one a Double, while a NULL column
    // matches no case and yields null.
    switch (row.getType(0)) {
      case Cursor.FIELD_TYPE_INTEGER:
        return row.getLong(0);
      case Cursor.FIELD_TYPE_FLOAT:
        return row.getDouble(0);
      case Cursor.FIELD_TYPE_STRING:
        return row.getString(0);
      case Cursor.FIELD_TYPE_BLOB:
        return row.getBlob(0);
      default:
        return null;
    }
  }

  @SuppressWarnings("unchecked")
  private void decodeInto(List rows, Cursor row) {
    rows.add(decode(row));
  }

  /**
   * A value already in the set is not added to the list again.
   */
  @SuppressWarnings("unchecked")
  private void decodeInto(Set keys, List values, Cursor row) {
    Object value = decode(row);
    // Rows decoding to 5, 7, 5 leave the list as 5, 7, since add returns false for a value the set
    // already holds.
    if (keys.add(value)) {
      values.add(value);
    }
  }
}

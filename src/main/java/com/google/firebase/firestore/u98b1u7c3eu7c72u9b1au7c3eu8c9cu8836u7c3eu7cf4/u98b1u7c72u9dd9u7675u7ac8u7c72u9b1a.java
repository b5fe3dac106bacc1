package com.google.firebase.firestore.u98b1u7c3eu7c72u9b1au7c3eu8c9cu8836u7c3eu7cf4;

import android.database.Cursor;

import java.util.List;
import java.util.Set;

/**
 * Decodes cursor rows for the mappers and consumers of this package, which reach it through the
 * static accessors.
 */
final class u98b1u7c72u9dd9u7675u7ac8u7c72u9b1a {

  static Object access$300(u98b1u7c72u9dd9u7675u7ac8u7c72u9b1a owner, Cursor row) {
    return owner.decode(row);
  }

  static void access$000(u98b1u7c72u9dd9u7675u7ac8u7c72u9b1a owner, List rows, Cursor row) {
    owner.decodeInto(rows, row);
  }

  static void access$100(u98b1u7c72u9dd9u7675u7ac8u7c72u9b1a owner, Set keys, List values, Cursor row) {
    owner.decodeInto(keys, values, row);
  }

  /**
   * The row's first column, as the type the cursor holds it in.
   */
  private Object decode(Cursor row) {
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
    if (keys.add(value)) {
      values.add(value);
    }
  }
}

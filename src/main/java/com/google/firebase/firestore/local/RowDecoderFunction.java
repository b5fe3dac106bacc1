/*
 * Adapts RowDecoder's single-row decoding to java.util.function.Function: create binds one
 * decoder, and each apply casts its argument to Cursor and returns RowDecoder.decodeRow's value,
 * the current row's first column as a Long, Double, String, byte[] or null.
 */
package com.google.firebase.firestore.local;

import android.database.Cursor;

import java.util.function.Function;

/**
 * Maps a cursor row to a value by handing it to the owning instance.
 */
final class RowDecoderFunction implements Function {
  private final RowDecoder source;

  /**
   * Private, so instances come only from the static factory.
   */
  private RowDecoderFunction(RowDecoder source) {
    this.source = source;
  }

  /**
   * @param source the instance that decodes each row.
   *
   * @return a mapper bound to the given instance.
   */
  public static Function create(RowDecoder source) {
    return new RowDecoderFunction(source);
  }

  @Override
  public Object apply(Object o) {
    // An argument that is not a Cursor fails here with ClassCastException before the owning
    // instance sees it.
    return RowDecoder.decodeRow(source, (Cursor) o);
  }
}

package com.google.firebase.firestore.u98b1u7c3eu98b1u8c9c;

/**
 * Maps one value to another.
 */
public interface u8c9cu7cf4u8c9cu7c72u9f47u8836u9dd9 {
  Object apply(Object o);
}

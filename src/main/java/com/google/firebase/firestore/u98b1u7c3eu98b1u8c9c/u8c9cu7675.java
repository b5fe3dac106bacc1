package com.google.firebase.firestore.u98b1u7c3eu98b1u8c9c;

/**
 * Takes one value and returns nothing.
 */
public interface u8c9cu7675 {
  void 貜爩齇癵齇癵鷙爩(Object o);
}

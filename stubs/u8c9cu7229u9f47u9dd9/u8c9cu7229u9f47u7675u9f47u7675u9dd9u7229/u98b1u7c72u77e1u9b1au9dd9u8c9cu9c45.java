// Stand-in for the task type that the queue runnables in the first commit's
// src/main/java/com/google/firebase/firestore/u98b1u7c3eu8836u9dd9u7229u77e1u9f47u7ac8/ carry; the
// package it is named in has no source in the first commit and no registry serves it. A task is
// a unit of work its queue runs.
package u8c9cu7229u9f47u9dd9.u8c9cu7229u9f47u7675u9f47u7675u9dd9u7229;

public interface u98b1u7c72u77e1u9b1au9dd9u8c9cu9c45 extends Runnable {
}

/*
 * Declares a final class containing no fields, methods or explicit constructors.
 */
package app.cache;

public final class Wrap {
}

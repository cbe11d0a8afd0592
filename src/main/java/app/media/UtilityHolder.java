/*
 * Non-instantiable class with no members; the private constructor blocks creation.
 */
package app.media;

public final class UtilityHolder {
  private UtilityHolder() {
  }
}

/*
 * Builds a two-element id array once, when the class loads.
 */
package app.crash;

/** Attribute resource ids. */
public abstract class AttrIds {
  public static final int[] ids;

  static {
    int[] values = new int[2];

    values[0] = 2130969196;
    values[1] = 2130969698;

    ids = values;
  }
}

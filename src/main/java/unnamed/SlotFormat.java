/*
 * How a document slot's value is formatted.
 */
package unnamed;

public enum SlotFormat {
    DEFAULT
}

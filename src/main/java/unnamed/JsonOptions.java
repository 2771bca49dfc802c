/*
 * Reading options for the batch metadata JSON: the list-valued fields are read with the same
 * rules as request bodies (array, single object or null).
 */
package unnamed;

public class JsonOptions extends ListTypeAdapter {
}

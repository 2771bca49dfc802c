/*
 * A source of JSON documents read one at a time, released with close.
 */
package unnamed;

public abstract class JsonProvider {

    /** The next document as JSON, or null after the last. */
    public abstract String nextJson();

    public abstract void close();
}

/*
 * A named query parameter (":dName" in the SQL) and the lists that carry them.
 */
package unnamed;

import java.util.ArrayList;

public class QueryParams {

    final String name;
    final Object value;

    private QueryParams(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public static ArrayList create() {
        return new ArrayList<QueryParams>();
    }

    public static ArrayList empty() {
        return create();
    }

    public static QueryParams of(String name, Object value) {
        return new QueryParams(name, value);
    }
}

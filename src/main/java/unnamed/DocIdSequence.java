/*
 * The next number series id for a new order document.
 */
package unnamed;

public class DocIdSequence {

    public static Integer nextDocId(DbConnection con, boolean close) {
        ResultRow row = con.queryOne("select coalesce(max(NumeracjaId), 0) + 1 as Nastepny from Dok", QueryParams.create(), null, close);
        return row.getInteger("Nastepny");
    }
}

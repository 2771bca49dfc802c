/*
 * Document ids of an export order by document number, to map KSeF results back to documents.
 */
package unnamed;

import java.util.HashMap;

public class DocNumberIndex {

    private final HashMap<String, Integer> ids = new HashMap<>();

    public void put(String docNumber, Integer docId) {
        ids.put(docNumber, docId);
    }

    public Integer idOf(String docNumber) {
        return ids.get(docNumber);
    }
}

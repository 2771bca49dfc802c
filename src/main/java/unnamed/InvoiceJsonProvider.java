/*
 * The invoices of an export order as JSON, one per document id: the document number and the FA
 * XML of the invoice file linked to the document. It keeps the pooled connection until close.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InvoiceJsonProvider extends JsonProvider {

    private final PooledConnection pc;
    private final Integer[] docIds;
    private int index = 0;

    public InvoiceJsonProvider(PooledConnection pc, Integer[] docIds) {
        this.pc = pc;
        this.docIds = docIds;
    }

    @Override
    public String nextJson() {
        if (index >= docIds.length) {
            return null;
        }
        Integer docId = docIds[index++];
        DbConnection con = pc.connection();
        try {
            DocRecord doc = DocRecord.findById(docId, con, false);
            Map<String, Object> invoice = new LinkedHashMap<>();
            invoice.put("docId", docId);
            invoice.put("docNumber", doc == null ? null : doc.getComment());
            ArrayList<DocLink> links = DocLink.listLinks(con, docId, false);
            for (DocLink link : links) {
                if (link.type() == DocLink.Type.dokdzFakturaDoImportu.code()) {
                    invoice.put("xml", LongResourceText.findText(con, link.resourceId(), false));
                }
            }
            return JsonUtil.toJson(invoice);
        } finally {
            con.close();
        }
    }

    @Override
    public void close() {
        if (pc != null) {
            pc.release();
        }
    }
}

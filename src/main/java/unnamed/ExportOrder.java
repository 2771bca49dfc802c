/*
 * An order to send invoice documents to KSeF in a batch; the document ids are its parameter
 * file (JSON).
 */
package unnamed;

import java.util.ArrayList;

public class ExportOrder extends OrderBase {
    public ExportStatus status = ExportStatus.szeNowe;
    private Integer[] documentIds = new Integer[0];

    public Integer[] documentIds() {
        return documentIds;
    }

    public void setDocumentIds(Integer[] documentIds) {
        this.documentIds = documentIds;
    }

    public String parametersText() {
        return JsonUtil.toJson(documentIds);
    }

    public void setParametersText(String text) {
        if (text != null) {
            documentIds = JsonUtil.fromJson(Integer[].class, text, ArrayList.class, new ListTypeAdapter());
        }
    }
}

/*
 * The invoices of a query answer or of a package's _metadata.json ({"invoices": [...]}).
 */
package pl.com.galnolix.pcksef.shared.ksef.model.query;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class QueryInvoiceModel {

    @SerializedName("invoices")
    private ArrayList<InvoiceHeader> invoiceHeaderList = new ArrayList<>();

    public ArrayList<InvoiceHeader> getInvoiceHeaderList() { return invoiceHeaderList; }
    public void setInvoiceHeaderList(ArrayList<InvoiceHeader> list) { this.invoiceHeaderList = list; }
}

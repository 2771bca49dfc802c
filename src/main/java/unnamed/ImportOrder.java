/*
 * An order to import invoices from KSeF: its schedule (kept as the order's parameter file, in
 * JSON) and the list of downloaded packages (kept as its invoice-list file, one per line).
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public class ImportOrder extends OrderBase {
    public InvoiceStatus status = InvoiceStatus.spzNowe;
    public Integer counterpartyId;
    public int fileCount;
    public String ksefRef;
    public ArrayList<String> invoiceList;
    private ImportSchedule schedule = new ImportSchedule();

    public ImportSchedule schedule() {
        return schedule;
    }

    public void setSchedule(ImportSchedule schedule) {
        this.schedule = schedule;
    }

    public String parametersText() {
        return JsonUtil.toJson(schedule);
    }

    public void setParametersText(String text) {
        if (text != null) {
            schedule = JsonUtil.fromJson(ImportSchedule.class, text, ArrayList.class, new ListTypeAdapter());
        }
    }

    public String invoiceListText() {
        return String.join("\n", invoiceList);
    }

    public void setInvoiceList(String text) {
        invoiceList = text == null || text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\n")));
    }
}

/*
 * What import and export orders share: the order document's identity, state and times.
 */
package unnamed;

public class OrderBase {
    public Integer id;
    public String uuid;
    public Integer docId;
    public Integer registerId;
    public ImportKind kind;
    public CounterSource counterSource;
    public RunMode runMode = RunMode.krzAutomatyczne;
    public boolean enabled = true;
    public DateValue startTime;
    public DateValue endTime;
    public String comment;
    public String statusText;
}

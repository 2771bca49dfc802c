package unnamed;

public class SlotFormat {
}

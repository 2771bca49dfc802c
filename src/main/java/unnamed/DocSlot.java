package unnamed;

public class DocSlot {
}

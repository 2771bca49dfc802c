package unnamed;

public class LongResourceText {
}

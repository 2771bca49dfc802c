package unnamed;

public class OrderBase {
}

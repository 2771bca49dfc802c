package unnamed;

public class Shop {
}

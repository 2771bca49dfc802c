package unnamed;

public class ShopOption {
}

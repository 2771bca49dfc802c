package unnamed;

public class CryptoService {
}

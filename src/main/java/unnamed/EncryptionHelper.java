package unnamed;

public class EncryptionHelper {
}

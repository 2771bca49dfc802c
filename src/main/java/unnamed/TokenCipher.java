package unnamed;

public class TokenCipher {
}

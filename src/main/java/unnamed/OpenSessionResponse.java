package unnamed;

public class OpenSessionResponse {
}

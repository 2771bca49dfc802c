package unnamed;

public class CloseSessionResponse {
}

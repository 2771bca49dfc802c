package unnamed;

public class LocalPoolParams {
}

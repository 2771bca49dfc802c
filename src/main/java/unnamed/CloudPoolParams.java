package unnamed;

public class CloudPoolParams {
}

package unnamed;

public class QueryParams {
}

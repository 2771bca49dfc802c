package unnamed;

public class DataAccessException {
}

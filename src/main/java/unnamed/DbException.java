package unnamed;

public class DbException {
}

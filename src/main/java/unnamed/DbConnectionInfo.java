package unnamed;

public class DbConnectionInfo {
}

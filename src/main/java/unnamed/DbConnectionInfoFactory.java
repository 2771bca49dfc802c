package unnamed;

public class DbConnectionInfoFactory {
}

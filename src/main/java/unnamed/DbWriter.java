package unnamed;

public class DbWriter {
}

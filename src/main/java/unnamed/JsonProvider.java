package unnamed;

public class JsonProvider {
}

package unnamed;

public interface CounterSource {
}

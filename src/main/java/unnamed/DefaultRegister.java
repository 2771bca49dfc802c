package unnamed;

public class DefaultRegister {
}

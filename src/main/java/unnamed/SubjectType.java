package unnamed;

public enum SubjectType {
}

package unnamed;

public enum RecipientType {
}

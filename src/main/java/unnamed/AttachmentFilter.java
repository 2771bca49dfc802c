package unnamed;

public enum AttachmentFilter {
}

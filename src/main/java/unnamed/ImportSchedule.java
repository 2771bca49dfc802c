package unnamed;

public class ImportSchedule {
}

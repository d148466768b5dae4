package dji.common.error;

/** Stand-in for the DJI Mobile SDK error: a failed call hands one of these to its callback. */
public class DJIError {
    private final String description;

    public DJIError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "DJIError{" + description + "}";
    }
}

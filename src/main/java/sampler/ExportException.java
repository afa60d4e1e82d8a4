package sampler;

/** Nothing to export: no sample was taken. */
public class ExportException extends Exception {
    public ExportException(String message) {
        super(message);
    }
}

package sampler;

/** A config file that cannot be read or holds a value that does not fit its setting. */
public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}

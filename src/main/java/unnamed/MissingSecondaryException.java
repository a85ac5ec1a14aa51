package unnamed;

/**
 * Thrown where a secondary volume is needed and none was found.
 */
public class MissingSecondaryException extends Exception {
}

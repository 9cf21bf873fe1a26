/*
 * Unchecked exception that wraps another throwable, so callers need not declare it.
 */
package si.valvivel.utils.console;

public class ConsoleException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConsoleException(Throwable t) {
        super(t);
    }
}

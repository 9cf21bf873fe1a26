package cc.component.exceptions;

/**
 * The reasoning engine could not be reached or refused a change.
 */
public class ReasoningEngineAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReasoningEngineAccessException(Throwable cause) {
		super(cause);
	}
}

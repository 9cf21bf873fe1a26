package si.valvivel.umko.engine.types;

/**
 * <p>Description: A query variable, starting with a question mark</p>
 */

public class Variable extends AtomicExpression {
	/**
	 * Not an AtomicGround, so matching and makeStatement treat it as open.
	 */
	public Variable(String _id) {
		super(_id);
	}
}

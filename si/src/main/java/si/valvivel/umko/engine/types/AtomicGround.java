/*
 * Abstract atomic base that only passes its id up; concepts and primitives extend it.
 */
package si.valvivel.umko.engine.types;

public abstract class AtomicGround extends AtomicExpression {
	public AtomicGround(String _id) {
		super(_id);
	}
}

package si.valvivel.umko.engine.types;

/**
 * <p>Description: Any primitive object, e.g., UmkoNumber</p>
 */

public abstract class Primitive extends AtomicGround {
	/**
	 * Base for literal values such as UmkoNumber; the id is their text.
	 */
	public Primitive(String _id) {
		super(_id);
	}
}

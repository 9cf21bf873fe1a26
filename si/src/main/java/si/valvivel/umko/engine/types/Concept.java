package si.valvivel.umko.engine.types;

/**
 * <p>An atomic Reasoner element.</p>
 */

public class Concept extends AtomicGround {

	/**
	 * Tests find concepts by building a new Concept with the same id.
	 */
	public Concept(String _id) {
		super(_id);
	}
}

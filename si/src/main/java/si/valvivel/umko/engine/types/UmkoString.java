package si.valvivel.umko.engine.types;

/**
 * <p>Description: A quoted text; the id is the text without its quotes</p>
 */
public class UmkoString extends Primitive {

	public UmkoString(String _id) {
		super(_id);
	}

	@Override
	public String toString() {
		return "\"" + getId() + "\"";
	}
}

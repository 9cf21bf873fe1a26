package si.valvivel.umko.engine.types;

/**
 * Any expression that is a single token; it is identified by its id.
 */
public abstract class AtomicExpression implements Expression {

	private String id;

	public AtomicExpression(String _id) {
		this.id = _id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}

	@Override
	public boolean equals(Object _obj) {
		return _obj != null && _obj.getClass().equals(this.getClass())
				&& ((AtomicExpression)_obj).getId().equals(this.getId());
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}

package cc.component.types;

/**
 * A CC user, known by a numeric id.
 */
public class CCUser {

	private long id;

	public CCUser(long _id) {
		id = _id;
	}

	/**
	 * The user's concept in the KB, e.g. User4.
	 */
	public Concept getUserConcept() {
		return new Concept("User" + id);
	}
}

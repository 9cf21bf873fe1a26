package cc.component.types;

/**
 * An Umko concept with its natural-language name.
 */
public class Concept extends si.valvivel.umko.engine.types.Concept {

	private String nlName;

	public Concept(String _id) {
		super(_id);
	}

	public String getNLName() {
		return nlName;
	}

	public void setNLName(String nlName) {
		this.nlName = nlName;
	}
}

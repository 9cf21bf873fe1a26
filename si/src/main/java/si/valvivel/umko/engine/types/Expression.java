/*
 * Common interface for every expression; its single member returns a textual id.
 */
package si.valvivel.umko.engine.types;

public interface Expression {

	public abstract String getId();
	
}

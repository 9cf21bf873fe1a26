/*
 * Callback pair told when a Statement assertion is added or removed.
 */
package si.valvivel.umko.engine.events;

import si.valvivel.umko.engine.types.Statement;

public interface AssertionChangeListener {
	
	public void assertionAdded(Statement _s);
	public void assertionRemoved(Statement _s);
}

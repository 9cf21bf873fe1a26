package si.valvivel.umko.engine.reasoner;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * If created inference is delta inference and is aiming to alter database, than all bindings found
 * in whole inference tree are reported here to allow Assert and Deny of 
 * implied Statements
 */
public class Bindings {

	private LinkedHashSet<BindingRow> bindingRows = new LinkedHashSet<BindingRow>();
	/**
	 * This flag is independent of the rows and can be set while there are none.
	 */
	private boolean foundStatement = false;
	
	public void addRow(BindingRow _row) {
		bindingRows.add(_row);		
	}
	
	public Iterator<BindingRow> getIterator() {
		return bindingRows.iterator();
	}
	
	public int size()
	{
		return bindingRows.size();
	}
	
	public void setFoundStatement() {
		foundStatement = true;		
	}
	
	/**
	 * This is the only way to clear the flag.
	 */
	public void setFoundStatement(boolean _found) {
		foundStatement = _found;
	}
	
	public boolean foundStatement() {
		return foundStatement;
	}

	public boolean isEmpty()
	{
		if (bindingRows.size() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Make union of existing list and provided list
	 * @param _addition
	 */
	public void union(Bindings _addition)
	{
		if (_addition == null)
			return;
		
		// union can only raise the flag, never clear it.
		if (_addition.foundStatement)
			setFoundStatement();
		// getRows returns the live set, but it is only read here.
		union(_addition.getRows());
	}
	
	/**
	 * Returns collection of binding rows in this instance (and not a copy of list)
	 * @return
	 */
	private Collection<BindingRow> getRows()
	{
		return bindingRows;
	}
	
	/**
	 * Make union of existing list and provided list
	 * @param _addition
	 */
	public void union(Collection<BindingRow> _addition) {
		if(_addition == null)
			return;
		// TODO make more efficient
		for(BindingRow row : _addition){
			// Lookup uses BindingRow's hashCode and equals, both on its bindings. First-seen order
			// is kept.
			if(!bindingRows.contains(row))
				bindingRows.add(row);
		}
	}	
}

package si.valvivel.umko.engine.reasoner;

import java.util.Iterator;
import java.util.LinkedHashSet;

import si.valvivel.umko.engine.types.AtomicGround;
import si.valvivel.umko.engine.types.Query;
import si.valvivel.umko.engine.types.Variable;

/**
 * Class for describing a set of bindings for one variable in one branch of calculation,
 * used in result return, as BindingRow contain all data from inference necessary
 * to create new query.
 */
public class BindingRow
{

	private LinkedHashSet<VariableBinding>	bindings	= new LinkedHashSet<VariableBinding>();

	/**
	 * Copies the set, but shares the VariableBinding objects with the source row.
	 */
	public BindingRow(BindingRow _rowToReplicate)
	{
		Iterator<VariableBinding> bindingIterator = _rowToReplicate.getBindings().iterator();
		while(bindingIterator.hasNext())
			bindings.add(bindingIterator.next());
	}
	
	public BindingRow()
	{}

	
	/**
	 * Add one binding into this bindingRow
	 * @param _binding
	 * @throws Exception
	 */
	public void addBinding(VariableBinding _binding) throws Exception
	{
		// Each variable holds at most one binding. Re-adding the same value does nothing; a
		// different value throws.
		for (VariableBinding b:bindings)
		{
			if (b.getVariable().equals(_binding.getVariable()))
			{
				if (!b.getBinding().equals(_binding.getBinding()))
					throw new Exception("Once assigned, binding can't be changed");
				return; // binding is already in list of bindings
			}
		}
		bindings.add(_binding);
	}

	/**
	 * Add all bindings from provided bindingRow into this bindingRow
	 * @param _bindings
	 */
	public void addBindingS(BindingRow _bindings )
	{
		// Unlike addBinding, this does no per-variable check, so a variable may end up with two
		// bindings.
		bindings.addAll(_bindings.getBindings());
	}
	
	public LinkedHashSet<VariableBinding> getBindings()
	{
		return bindings;
	}
	
	/**
	 * Bindings are added one at a time, so those added before a conflicting one stay in this row.
	 */
	public void updateBindings(BindingRow _newRow) throws Exception
	{
		for (VariableBinding newBinding:_newRow.bindings)
			addBinding(newBinding);
	}

	/**
	 * Binds a new Query built from _q rather than _q itself.
	 */
	public Query makeNewBindedQuery(Query _q, BindingRow _r)
	{
		Query newQuery = new Query(_q);
		newQuery.bind(_r);
		return newQuery;
	}

	public Query makeNewBindedQuery(Query _q)
	{
		return makeNewBindedQuery(_q, this);
	}

	/**
	 * Returns the first binding of the variable, or null if it is unbound.
	 */
	public AtomicGround getAtomic(Variable _v)
	{
		for (VariableBinding vb:getBindings())
		{
			if(_v.equals(vb.getVariable()))
				return vb.getBinding();
		}
		return null;
	}
	
	@Override
	public String toString() {
		return getId();
	}

	/**
	 * Bindings are concatenated in insertion order, so equals treats the same bindings added in a
	 * different order as different rows.
	 */
	String getId() {

		Iterator<VariableBinding> iterator = bindings.iterator();
		String returnstr = "";
		while(iterator.hasNext()){
			returnstr+=iterator.next().toString();
		}
		return returnstr;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof BindingRow))
			return false;
		return this.getId().equals(((BindingRow)obj).getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}
	
}

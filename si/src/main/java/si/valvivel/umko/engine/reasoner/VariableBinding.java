/*
 * Pairs a Variable with the AtomicGround value it is bound to. setBinding allows a single value:
 * setting an equal value again is accepted, and a different value throws.
 */
package si.valvivel.umko.engine.reasoner;

import si.valvivel.umko.engine.types.AtomicGround;
import si.valvivel.umko.engine.types.Variable;

public class VariableBinding {
	
	private Variable variable;
	private AtomicGround binding;
	
	public VariableBinding(Variable _var, AtomicGround _binding){
		variable = _var;
		binding = _binding;
	}
	
	public Variable getVariable() {
		return variable;
	}
	
	public void setVariable(Variable variable) {
		this.variable = variable;
	}
	
	public AtomicGround getBinding() {
		return binding;
	}
	/**
	 * The constructor skips this check, so only later changes are guarded.
	 */
	public void setBinding(AtomicGround _binding) throws Exception{
		if (binding != null && !binding.equals(_binding)) throw new Exception("Binding can be set only once");
		this.binding = _binding;
	}

	@Override
	public String toString(){
		return variable.toString() + ":" + binding;
	}
}

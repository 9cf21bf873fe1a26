package si.valvivel.umko.engine.types;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

import si.valvivel.umko.engine.parser.Parser;
import si.valvivel.umko.engine.reasoner.BindingRow;
import si.valvivel.umko.engine.reasoner.VariableBinding;

/**
 * <p>Description: Query element</p>
 */

public class Query extends CompositeExpression {

	public Query() {
		super();
	}
	
	public Query(Query _q) {
		super(_q);
	}
	
	/**
	 * Copies only the top-level items of the parsed query; parse errors propagate as
	 * ParseException.
	 */
	public Query(String _q) throws ParseException {
		Query q = Parser.parseQuery(_q);
		for (Expression ex : q.expressions)
			this.expressions.add(ex);
	}
	
	public Query(ArrayList<Expression> expressions) {
		super(expressions);
	}
	
	/**
	 * Only top-level variables are listed; variables inside nested queries are not included.
	 */
	public ArrayList<Variable> getVariables() {
		ArrayList<Variable> variables = new ArrayList<Variable>();
		for (Expression element : super.getExpressions())
			if (element instanceof Variable)
				variables.add((Variable)element);
		return variables;
	}

	public void bind(BindingRow _r) {
		bindQuery(this, _r);		
	}
	
	/**
	 * Mutates the query in place, replacing each matching variable with its bound value, nested
	 * queries included. Variables with no binding stay. If a row binds one variable twice, the
	 * last binding wins.
	 */
	public static void bindQuery(Query query, BindingRow _r)
	{
		for (int i=0; i<query.expressions.size(); i++)
		{
			Expression expression = query.expressions.get(i);
			
			if (expression instanceof Query) {
				Query.bindQuery((Query)expression, _r);
			} 
			else if (expression instanceof Variable) {
				for (Iterator<VariableBinding> bindingIter = _r.getBindings().iterator(); bindingIter.hasNext(); ) {
					Variable originalVar=(Variable)expression;
					VariableBinding vb = bindingIter.next();				
					if (originalVar.equals(vb.getVariable()))
						query.expressions.set(i, vb.getBinding());
				}
			}
		}
	}
	
	/**
	 * Checks only the top level, e.g. (isa Dragon Animal) converts, while (isa ?X Animal) throws.
	 */
	public Statement makeStatement() throws Exception {
		Statement s = new Statement();
		for (Expression element : this.getExpressions()) // query may not contain Queries or Variables, so no recursion
		{
			if (element instanceof Variable)
				throw new Exception ("cannot change query to sentence if it has open variables");
			else if (element instanceof Query)
				throw new Exception ("cannot change query to sentence if contains open queries");

			s.addExpression(element);
		}
		return s;

	}

	public Expression getExpression(int i) {
		return expressions.get(i);
	}

	/**
	 * Variables match anything, but grounds must be equal and lengths the same. For example, (isa
	 * ?X Animal) matches (isa Dragon Animal) but not (isa Dragon Plant). A nested query on either
	 * side throws.
	 */
	public boolean couldMatchWithQuery(Query _matchedQ) throws Exception {
		// returns true if two queries could possibly match - if they have the same length  and go from the first element to last: one is a variable, the other is a variable, or both are equal symbols
		// should take into account that CompositeExpressions are not allowed

		if (this.getExpressions().size()!=_matchedQ.getExpressions().size())
			return false; // queries do not have the same number of parts

		for (int i=0; i<this.getExpressions().size();i++)
		{
			Expression ex1 = this.getExpression(i);
			Expression ex2 = _matchedQ.getExpression(i);

			if (ex1 instanceof Query || (ex2 instanceof Query))
				throw new Exception ("cannot change query to sentence if contains open queries");
			
			if (ex1 instanceof AtomicGround && (ex2 instanceof AtomicGround) && !ex1.equals(ex2)) // two grounds, both different
				return false;
		}
		return true;
	}
	
}

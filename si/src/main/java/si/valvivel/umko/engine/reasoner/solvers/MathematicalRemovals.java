package si.valvivel.umko.engine.reasoner.solvers;

import java.util.Iterator;

import si.valvivel.umko.engine.reasoner.BindingRow;
import si.valvivel.umko.engine.reasoner.InferenceResults;
import si.valvivel.umko.engine.types.Expression;
import si.valvivel.umko.engine.types.Query;
import si.valvivel.umko.engine.types.UmkoNumber;

/**
 * Solves (greaterThan a b) queries, either by comparing literal numbers or by dropping binding
 * rows whose bound values fail the comparison.
 */
public class MathematicalRemovals {
	
	public static InferenceResults greaterThan (InferenceResults _inference, Query _q) throws Exception{
		Expression val1 = _q.getExpression(1);
		Expression val2 = _q.getExpression(2);
	
		// With no rows, the two arguments are compared as they stand; a true result only sets the
		// found flag, and a false one falls through to return with nothing found.
		if (_inference.getBindings().isEmpty() && compare(val1,val2)){
			_inference.getBindings().setFoundStatement();
			return _inference;
		}
		
		
		// Each row is bound into a fresh copy of the query; with rows {X:5} and {X:2},
		// (greaterThan X 3) keeps only {X:5}.
		Iterator<BindingRow> iterator = _inference.getBindings().getIterator();
		while (iterator.hasNext()){
			BindingRow row = iterator.next();
			Query q = new Query(_q);
			q.bind(row);	
			val1 = q.getExpression(1);
			val2 = q.getExpression(2);
			
			if (!compare(val1,val2)) iterator.remove();
		}
		return _inference;
		
	}
	
	/**
	 * Throws unless both arguments are UmkoNumber values, so an argument left unbound by the rows
	 * makes the whole query fail.
	 */
	private static boolean compare(Expression val1, Expression val2) throws Exception{
		if (val1 instanceof UmkoNumber && val2 instanceof UmkoNumber){
			Number num1 = ((UmkoNumber)val1).getNumber();
			Number num2 = ((UmkoNumber)val2).getNumber();
			// Values are compared as doubles, which hold every Integer and Float exactly.
			if (num1.doubleValue() > num2.doubleValue()) return true;
			return false;
			
		} else {
			throw new Exception("both bounded values of greaterThan needs to be Numbers");
		}
	}
}

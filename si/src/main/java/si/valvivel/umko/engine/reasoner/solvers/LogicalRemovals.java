/*
 * Solves an "and" query, whose first expression is the concept and whose remaining expressions are
 * sub-queries. The sub-queries are answered in order, each starting from the previous one's
 * bindings, and the loop stops once one yields neither rows nor a found flag.
 */
package si.valvivel.umko.engine.reasoner.solvers;

import java.util.Iterator;

import si.valvivel.umko.engine.reasoner.InferenceResults;
import si.valvivel.umko.engine.types.Expression;
import si.valvivel.umko.engine.types.Query;

public class LogicalRemovals {

	public static InferenceResults and(InferenceResults _inference, Query _query) throws Exception{
		
		Iterator<Expression> iterator = _query.getExpressions().iterator();
		// skip the "and" concept itself
		iterator.next();
		while(iterator.hasNext()){
			// Clears the flag so each conjunct reports only its own ground match.
			_inference.getBindings().setFoundStatement(false);
			// Every expression after the concept must be a Query, or this cast throws.
			Query q = (Query)iterator.next();
			InferenceResults result = _inference.getReasoner().answer(_inference, q);
			_inference.setBindings(result.getBindings());
			
			if (!_inference.getBindings().foundStatement() && _inference.getBindings().isEmpty() ) return _inference;
		}
		return _inference;
	}
}

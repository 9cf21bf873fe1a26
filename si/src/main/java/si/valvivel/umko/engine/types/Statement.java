/*
 * A Query subtype for ground assertions, built either by parsing text or from atomic grounds
 * passed in directly.
 */
package si.valvivel.umko.engine.types;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;

import si.valvivel.umko.engine.parser.Parser;

public class Statement extends Query {
	
	public Statement(String _statement) throws ParseException {
		Statement s = Parser.parseStatement(_statement);
		for (Expression ex : s.expressions)
			this.expressions.add(ex);
	}

	public Statement(AtomicGround ...  _concepts) {
		this.expressions.addAll(Arrays.asList(_concepts));
	}
	
	public ArrayList<AtomicGround> getStatementConcepts () {
		// The unchecked cast exposes the backing list itself, so writes go through; an element
		// that is not an AtomicGround fails only when it is read through this list.
		return (ArrayList<AtomicGround>)((ArrayList<?>)this.expressions);
	}

	
	public AtomicGround getAtomicGround(int i) {
		return ((AtomicGround)super.getExpression(i));
	}
}

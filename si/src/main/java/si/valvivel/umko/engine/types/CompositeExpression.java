/*
 * Holds an ordered list of sub-expressions, atomic or composite, and takes its identity from its
 * printed form. toString joins the children's strings with spaces inside parentheses, and getId
 * returns that text. equals and hashCode both compare only that id, so a Statement and a Query
 * with the same text are equal. getConcepts walks the tree collecting concepts. The copy
 * constructor uses cloneCompositeExpression to rebuild nested composites while sharing atomic
 * children.
 */
package si.valvivel.umko.engine.types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public abstract class CompositeExpression implements Expression {

	/**
	 * The given list becomes the backing list itself, so later addExpression calls also show up in
	 * the caller's list.
	 */
	public CompositeExpression(ArrayList<Expression> ex) {
		this.expressions=ex;
	}

	public CompositeExpression() {
		
	}

	// this is a copy constructor
	public CompositeExpression(CompositeExpression _q) {
		// Children that are neither composite nor atomic are skipped.
		for (Expression expr : _q.getExpressions())
		{
			if (expr instanceof CompositeExpression)
				this.addExpression(this.cloneCompositeExpression((CompositeExpression)expr));
			else if (expr instanceof AtomicExpression)
				this.addExpression(expr);
		}
	}

	protected ArrayList<Expression> expressions = new ArrayList<Expression>();
	
	
	public void addExpression(Expression parseExpression) {
		this.expressions.add(parseExpression);
	}


	public ArrayList<Expression> getExpressions() {
		return expressions;
	}
	
	/**
	 * The concepts this expression holds, nested ones included.
	 */
	public Collection<Concept> getConcepts() {
		// LinkedHashSet keeps first-seen order and drops repeats as judged by Concept's equals,
		// including repeats found in nested composites.
		Collection<Concept> concepts = new LinkedHashSet<Concept>();
		for (Expression expr : expressions) {
			if (expr instanceof Concept)
				concepts.add((Concept)expr);
			else if (expr instanceof CompositeExpression)
				concepts.addAll(((CompositeExpression)expr).getConcepts());
		}
		return concepts;
	}

	@Override
	public String toString() {
		String strRepresentation="(";
		for (Expression concept : expressions) {
			strRepresentation += concept.toString() + " ";
		}
		// trim removes the trailing space, so children A and B print as "(A B)"; an empty list
		// gives "(" and then "()".
		strRepresentation=strRepresentation.trim();
		strRepresentation+=")";
		return strRepresentation;
	}
	
	@Override
	public String getId() {
		return this.toString();
	}

	
	@Override
	public boolean equals(Object _obj) {
		if (_obj instanceof CompositeExpression){
			// Comparison goes through getId, so a subclass that overrides getId, such as Rule,
			// changes what equality means for it.
			return ((CompositeExpression)_obj).getId().equals(this.getId());
		}
		else
			return false;
	}
	
	@Override
	  public int hashCode() {
	       return this.getId().hashCode();
	}

	
	// this is a deep clone method, creates a new composite element, considers all sub elements hierarchically; returns a Statement for statements and a Query otherwise
	protected Expression cloneCompositeExpression(CompositeExpression _expr) {
		CompositeExpression ex;

		// The copy is a Statement only for a Statement source; any other composite, including a
		// Rule, comes back as a Query.
		if (_expr instanceof Statement)
			ex = new Statement();
		else
			ex = new Query();

		// Atomic children are added by reference, so the clone and the source hold the same atomic
		// objects.
		for (Expression item : _expr.expressions)
		{
			if (item instanceof AtomicExpression)
				ex.addExpression(item);
			else 
				ex.addExpression(this.cloneCompositeExpression((CompositeExpression)item));
		}
		return ex;	
	}

}

/*
 * Represents a rule as a condition query, stored as the first entry of the inherited list, plus a
 * separate implication query and a direction. toString picks its arrow by direction, but getId
 * always uses "<->", so equality and hashing, inherited through getId, ignore direction.
 * getConcepts, getRuleAtomicGrounds and replaceAll each cover both the condition and the
 * implication. The no-query constructors leave the list empty and the implication null, so a
 * condition and an implication must be added before getQuery, toString or replaceAll are called.
 */
package si.valvivel.umko.engine.types;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;

import si.valvivel.umko.engine.parser.Parser;

public class Rule extends CompositeExpression {

	public static enum RuleDirection {FORWARD,BACKWARD};
	
	protected Query implication;
	/**
	 * Stays FORWARD unless a constructor or setDirection changes it.
	 */
	protected RuleDirection ruleDirection = RuleDirection.FORWARD;
	
	/**
	 * Children and implication are taken from the parsed rule by reference; the parsed rule's
	 * direction is not copied, so this rule keeps the FORWARD default.
	 */
	public Rule(String _statement) throws ParseException {
		Rule r = Parser.parseRule(_statement);
		for (Expression ex : r.expressions)
			this.expressions.add(ex);
		this.implication = r.getImplication();
	}

	public Rule(Query query, Query _implication) {
		this.expressions.add(query);
		this.implication = _implication;
	}
	
	public Rule(Query query, Query implication, RuleDirection _direction) {
		this(query,implication);
		this.ruleDirection = _direction;
	}

	public Rule(RuleDirection _direction) {
		this.ruleDirection = _direction;
	}

	public Rule() {
		
	}

	// copy constructor; nested queries are deep-copied
	public Rule(Rule r) {
		this.ruleDirection=r.getDirection();
		// new Query(Query) deep-copies nested composites through the CompositeExpression copy
		// constructor, while atomic parts stay shared.
		this.implication = new Query(r.getImplication());
		this.expressions = new ArrayList<Expression>();
		for (Expression expression : r.getExpressions())
		{
			if (expression instanceof Query)
				this.expressions.add(new Query((Query)expression));
			else
				this.expressions.add(expression);
		}
	}

	public Query getQuery() {
		// An empty list throws IndexOutOfBoundsException, and a first entry that is not a Query
		// fails the cast.
		return ((Query)expressions.get(0));
	}

	public Query getImplication() {
		return implication;
	}
	

	public void addImplication(Query _implication) {
		this.implication=_implication;
	}
	
	@Override
	public String toString() {
		String arrow=" -> ";
		// For example, a BACKWARD rule with condition (isa ?X Animal) and implication (canDo ?X
		// Eat) prints as ((isa ?X Animal) <- (canDo ?X Eat)).
		if (ruleDirection.equals(RuleDirection.BACKWARD))
			arrow=" <- ";
		return "(" + getQuery().toString() + arrow + implication.toString() + ")";
	} 
	
	public ArrayList<AtomicGround> getRuleAtomicGrounds() {
		ArrayList<AtomicGround> grounds = new ArrayList<AtomicGround>();
		// Passing this walks the condition through the inherited list; grounds stay in order and
		// keep repeats, unlike getConcepts.
		grounds.addAll(this.getAtomicGrounds(this));
		grounds.addAll(this.getAtomicGrounds(this.getImplication()));
		return grounds;
	}
	
	/**
	 * The concepts of the condition and of the implication, so that a backward rule is found by a
	 * query that matches its implication.
	 */
	@Override
	public Collection<Concept> getConcepts() {
		// The superclass returns a new LinkedHashSet on each call, so adding to it is local, and
		// implication concepts already in the condition are not repeated.
		Collection<Concept> concepts = super.getConcepts();
		concepts.addAll(implication.getConcepts());
		return concepts;
	}

	@Override
	public String getId() {
		// Both directions produce the same text, so two rules that differ only in direction are
		// equal and hash alike.
		return "(" + getQuery().toString() + " <-> " + implication.toString() + ")";
	}

	private Collection<? extends AtomicGround> getAtomicGrounds(CompositeExpression expression) {
		ArrayList<AtomicGround> grounds = new ArrayList<AtomicGround>();
		for (Expression exp : expression.getExpressions()) {
			if (exp instanceof AtomicGround)
				grounds.add((AtomicGround)exp);
			else if (exp instanceof CompositeExpression)
				grounds.addAll(getAtomicGrounds((CompositeExpression)exp));
		}
		return grounds;
	}

	public RuleDirection getDirection() {
		return this.ruleDirection;
		
	}

	public void setDirection(RuleDirection _direction) {
		this.ruleDirection = _direction;
	}

	public void replaceAll(Expression _original, Expression _replacement) {
		// Only the first entry is searched, the same one getQuery returns; changes are made in
		// place in the existing query objects.
		replaceAll((CompositeExpression)expressions.get(0), _original, _replacement);
		replaceAll(this.implication, _original, _replacement);
	}
	
	private void replaceAll(CompositeExpression _where, Expression _original,
			Expression _replacement) {
		for (int i=0; i<_where.getExpressions().size();i++) {
			Expression current = _where.getExpressions().get(i);
			// Composites are searched but never replaced themselves, so only atomic children equal
			// to the original are swapped.
			if (current instanceof CompositeExpression)
				replaceAll((CompositeExpression)current,_original, _replacement);
			else if (current.equals(_original))
				_where.getExpressions().set(i, _replacement);
		}
	}
	
}

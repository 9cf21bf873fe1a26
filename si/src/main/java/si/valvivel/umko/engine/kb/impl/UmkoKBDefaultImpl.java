/*
 * Keeps concepts, statements and rules in memory, keyed by id, with no per-concept index, so the
 * two concept-filtered lookups throw IllegalStateException. Each concept a statement or rule uses
 * must already be registered, else UnknownConceptException is thrown. Adding or deleting a
 * statement notifies the listener registered under its predicate, the id of its first atomic
 * ground, and with a reasoner given, reruns forward rules. Storage relies on concurrent maps plus
 * a LinkedHashMap of backward rules, with no synchronized blocks.
 */
package si.valvivel.umko.engine.kb.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

import si.valvivel.umko.engine.events.AssertionChangeListener;
import si.valvivel.umko.engine.kb.UmkoKB;
import si.valvivel.umko.engine.kb.exceptions.UnknownConceptException;
import si.valvivel.umko.engine.reasoner.InferenceResults;
import si.valvivel.umko.engine.reasoner.UmkoReasoner;
import si.valvivel.umko.engine.types.AtomicGround;
import si.valvivel.umko.engine.types.Concept;
import si.valvivel.umko.engine.types.Query;
import si.valvivel.umko.engine.types.Rule;
import si.valvivel.umko.engine.types.Statement;

public class UmkoKBDefaultImpl implements UmkoKB {

	/**
	 * Keyed by id; contains on a ConcurrentHashMap tests values, so concept checks compare Concept
	 * objects.
	 */
	ConcurrentHashMap<String, Concept> allConcepts = new ConcurrentHashMap<String, Concept> ();
	ConcurrentHashMap<String, Statement> assertions = new ConcurrentHashMap<String, Statement>();
	/**
	 * Statements produced by forward rules; each is also added to assertions when it is recorded.
	 */
	ConcurrentHashMap<String, Statement> forwardRuleAssertions = new ConcurrentHashMap<String, Statement>();
	ConcurrentHashMap<String, Rule> forwardRules = new ConcurrentHashMap<String, Rule>(); 
	LinkedHashMap<String, Rule> backwardRules = new LinkedHashMap<String, Rule>();
	Hashtable<String, AssertionChangeListener> listeners = new Hashtable<String, AssertionChangeListener>();
	
	/**
	 * Pre-registers the concepts "and" and "greaterThan" so statements and rules that use them
	 * pass the concept check.
	 */
	public UmkoKBDefaultImpl(){
		Concept and = new Concept("and");
		addConcept(and);
		
		Concept greaterThan = new Concept("greaterThan");
		addConcept(greaterThan);
	}
	
	@Override
	public boolean addAssertionSilently(Statement _statement) throws Exception{
		return addAssertion(null,_statement);
	}
	
	/**
	 * Adds the statement without running forward rules and ignores whether it was new, then
	 * records it; returns false only when it was already recorded.
	 */
	@Override
	public boolean addForwardRuleAssertion(Statement _statement) throws Exception{
		addAssertionSilently(_statement);
		if (forwardRuleAssertions.containsKey(_statement.getId())){
			return false;
		}
		forwardRuleAssertions.put(_statement.getId(), _statement);
		return true;
	}

	/**
	 * Rejects the first unregistered concept before storing anything; a duplicate id returns false
	 * with no listener call and no forward-rule run.
	 */
	@Override
	public boolean addAssertion(UmkoReasoner _reasoner, Statement _statement) throws Exception{
		
		//TODO: this part might have to be synchronized
		for (AtomicGround concept : _statement.getStatementConcepts()){
			if (concept instanceof Concept){
				if (!allConcepts.contains(concept)) throw new UnknownConceptException((Concept)concept);
			}
		}
		
		if (assertions.containsKey(_statement.getId())) return false;
		assertions.put(_statement.getId(), _statement);
		String pred =_statement.getAtomicGround(0).getId();
		if (listeners.containsKey(pred)){
			AssertionChangeListener l = listeners.get(pred);
			l.assertionAdded(_statement);
		}
		if (_reasoner!=null){
			_reasoner.executeForwardRules(this);
		}
		return true;
	}

	@Override
	public void addConcept(Concept c) {
		allConcepts.put(c.getId(), c);	
	}

	@Override
	public Collection<Concept> getAllConcepts() {
		return allConcepts.values();
	}

	/**
	 * Returns the live values view, so it reflects later changes.
	 */
	@Override
	public Collection<Statement> getAllAssertions() {
		return assertions.values();
	}
	
	@Override
	public Collection<Statement> getAssertionsWithAny(
			Collection<? extends Concept> _expression) {
		throw new IllegalStateException("NOT IMPLEMENTED!!");
	}


	/**
	 * Forward rules come first, then backward rules in insertion order.
	 */
	@Override
	public Collection<Rule> getAllRules() {
		Collection<Rule> allRules = new ArrayList<Rule>();
		allRules.addAll(forwardRules.values());
		allRules.addAll(backwardRules.values());
		return allRules;
	}

	@Override
	public Collection<Rule> getBackwardRules() {
		return backwardRules.values();
	}

	@Override
	public Collection<Rule> getBackwardRulesWithAny(Collection<? extends Concept> _concept) {
		throw new IllegalStateException("NOT IMPLEMENTED!!");
	}

	@Override
	public Collection<Rule> getForwardRules() {
		return forwardRules.values();
	}

	@Override
	public InferenceResults query(UmkoReasoner _r, Query _q) throws Exception {
		return _r.answer(this, _q);
	}

	/**
	 * A rule with an existing id replaces the stored one in its direction's map.
	 */
	@Override
	public void addRule(Rule r) throws Exception{
		//TODO: this part might have to be synchronized
		for (AtomicGround concept : r.getRuleAtomicGrounds()){
			if (concept instanceof Concept){
				if (!allConcepts.contains(concept)) throw new UnknownConceptException((Concept)concept);
			}
		}
		if (r.getDirection().equals(Rule.RuleDirection.FORWARD)){
			forwardRules.put(r.getId(), r); 
		}else{
			backwardRules.put(r.getId(), r); 
		}
	}

	@Override
	public ConcurrentHashMap<String, Statement> getForwardRuleAssertionCopy() {
		return new ConcurrentHashMap<String, Statement>(forwardRuleAssertions);
	}

	/**
	 * Removes from both maps and notifies the predicate's listener even if nothing was stored;
	 * forward rules are not rerun.
	 */
	@Override
	public void removeForwardRuleResult(Statement s) {
		forwardRuleAssertions.remove(s.getId());
		assertions.remove(s.getId());
		String pred =s.getAtomicGround(0).getId();
		if (listeners.containsKey(pred)){
			AssertionChangeListener l = listeners.get(pred);
			l.assertionRemoved(s);
		}
		
	}

	/**
	 * The listener hears of the removal even when nothing was stored; forward rules rerun, and
	 * true is returned, only when a statement was removed. The cast requires the first atomic
	 * ground to be a Concept.
	 */
	@Override
	public boolean deleteSentence(Statement _sentence, UmkoReasoner _r) throws Exception {
		Statement removedS = assertions.remove(_sentence.getId());
		Concept pred =(Concept)_sentence.getAtomicGround(0);
		if (listeners.containsKey(pred.getId())){
			AssertionChangeListener l = listeners.get(pred.getId());
			l.assertionRemoved(_sentence);
		}
		if (_r!=null && removedS != null){
			_r.executeForwardRules(this);
		}
		if (removedS!=null) return true;
		return false;
	}

	@Override
	public void deleteRule(Rule _rule) throws Exception{
		if (Rule.RuleDirection.BACKWARD.equals(_rule.getDirection())){
			// A backward rule's results are derived when asked for, so none are stored.
			backwardRules.remove(_rule.getId());
		}else{
			// The implication's text is turned into a new Statement, and removal goes by that
			// statement's id.
			forwardRules.remove(_rule.getId());
			removeForwardRuleResult(new Statement(_rule.getImplication().toString()));
		}
	}
	
	/**
	 * Holds one listener per predicate id; a later registration replaces the earlier one.
	 */
	@Override
	public void registerPredicateChangeListener(Concept _pred, AssertionChangeListener _listener){
		listeners.put(_pred.getId(),_listener);
	}

}

/*
 * Keeps concepts, statements and rules in memory, keyed by id, with per-concept indexes for
 * finding statements and backward rules by the concepts they mention. Each concept a statement or
 * rule uses must already be registered, else UnknownConceptException is thrown. Each map and its
 * index share one lock so they change together. Adding or deleting a statement notifies the
 * listener registered under its predicate, the id of its first atomic ground, and when a reasoner
 * is given, reruns forward rules against this knowledge base.
 */
package si.valvivel.umko.engine.kb.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import si.valvivel.umko.engine.events.AssertionChangeListener;
import si.valvivel.umko.engine.kb.UmkoKB;
import si.valvivel.umko.engine.kb.exceptions.UnknownConceptException;
import si.valvivel.umko.engine.parser.Parser;
import si.valvivel.umko.engine.reasoner.InferenceResults;
import si.valvivel.umko.engine.reasoner.UmkoReasoner;
import si.valvivel.umko.engine.types.AtomicGround;
import si.valvivel.umko.engine.types.Concept;
import si.valvivel.umko.engine.types.Expression;
import si.valvivel.umko.engine.types.Query;
import si.valvivel.umko.engine.types.Rule;
import si.valvivel.umko.engine.types.Statement;

public class UmkoIndexedKB  implements UmkoKB {

	/**
	 * ASSERTIONS_LOCK guards assertions and assertionsIndex, and RULES_LOCK guards backwardRules
	 * and backwardRulesIndex; the forward-rule maps are concurrent and take no lock.
	 */
	private final Object ASSERTIONS_LOCK = new Object();
	private final Object RULES_LOCK = new Object();
	
	private Map<Concept,Set<Statement>> assertionsIndex = new HashMap<Concept,Set<Statement>>();
	private Map<Concept,Set<Rule>> backwardRulesIndex = new HashMap<Concept,Set<Rule>>();
	
	/**
	 * Keyed by id; contains on a ConcurrentHashMap tests values, so the concept checks compare
	 * Concept objects, not ids.
	 */
	ConcurrentHashMap<String, Concept> allConcepts = new ConcurrentHashMap<String, Concept> ();
	Map<String, Statement> assertions = new HashMap<String, Statement>();
	ConcurrentHashMap<String, Statement> forwardRuleAssertions = new ConcurrentHashMap<String, Statement>();
	ConcurrentHashMap<String, Rule> forwardRules = new ConcurrentHashMap<String, Rule>(); 
	/**
	 * Insertion order is kept, so getBackwardRules and getAllRules list backward rules in the
	 * order they were added.
	 */
	LinkedHashMap<String, Rule> backwardRules = new LinkedHashMap<String, Rule>();
	/**
	 * Holds one listener per predicate id; registering again for the same predicate replaces the
	 * earlier one.
	 */
	Hashtable<String, AssertionChangeListener> listeners = new Hashtable<String, AssertionChangeListener>();
	
	public UmkoIndexedKB(){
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
	 * Adds the statement without running forward rules, ignoring whether it was new, then records
	 * it as a forward-rule result; returns false only when it was already recorded.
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
	 * A statement whose id is already stored returns false with no listener call and no
	 * forward-rule run; listener and reasoner are called only after the lock is released.
	 */
	@Override
	public boolean addAssertion(UmkoReasoner _reasoner, Statement _statement) throws Exception{
		
		//TODO: this part might have to be synchronized
		for (AtomicGround concept : _statement.getStatementConcepts()){
			if (concept instanceof Concept){
				if (!allConcepts.contains(concept)) throw new UnknownConceptException((Concept)concept);
			}
		}
		synchronized (ASSERTIONS_LOCK) {
			if (assertions.containsKey(_statement.getId())) return false;
			assertions.put(_statement.getId(), _statement);
			Collection<Concept> concepts = _statement.getConcepts();
			for (Concept expr : concepts) {
				if (!assertionsIndex.containsKey(expr)) assertionsIndex.put(expr, new HashSet<Statement>());
				assertionsIndex.get(expr).add(_statement);
			}
		}
		
		String pred =_statement.getAtomicGround(0).getId();
		if (listeners.containsKey(pred)) {
			AssertionChangeListener l = listeners.get(pred);
			l.assertionAdded(_statement);
		}
		// addAssertionSilently passes null here, which skips the forward-rule run.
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
	 * Returns a copy, so later changes to the knowledge base do not alter it.
	 */
	@Override
	public Collection<Statement> getAllAssertions() {
		synchronized (ASSERTIONS_LOCK) {
			return new HashSet<Statement>(assertions.values());
		}
	}
	
	/**
	 * Index sets are concatenated into a list, so a statement mentioning two of the given concepts
	 * appears twice; an empty argument returns every assertion, and the nested lock taken by
	 * getAllAssertions is reentrant.
	 */
	@Override
	public Collection<Statement> getAssertionsWithAny(Collection<? extends Concept> _concepts) {
		synchronized (ASSERTIONS_LOCK) {
			if (_concepts.isEmpty()) return getAllAssertions();
			Collection<Statement> statements = new ArrayList<Statement>();
	
			for (Concept expr : _concepts) {
				if (this.assertionsIndex.containsKey(expr)){
					statements.addAll(this.assertionsIndex.get(expr));
				}
			}
			
			return statements;
		}
	}


	@Override
	public Collection<Rule> getAllRules() {
		Collection<Rule> allRules = new ArrayList<Rule>();
		allRules.addAll(forwardRules.values());
		synchronized (RULES_LOCK) {
			allRules.addAll(backwardRules.values());
		}
		return allRules;
	}

	/**
	 * Returns the live values view, read without the lock.
	 */
	@Override
	public Collection<Rule> getBackwardRules() {
		return backwardRules.values();
	}

	/**
	 * Collects into a HashSet, so each matching rule appears once; an empty argument returns the
	 * live view of all backward rules.
	 */
	@Override
	public Collection<Rule> getBackwardRulesWithAny(Collection<? extends Concept> _concepts) {
		synchronized (RULES_LOCK) {
			if (_concepts.isEmpty())
				return getBackwardRules();

			Collection<Rule> rules = new HashSet<Rule>();
			for (Concept con : _concepts) {
				if (this.backwardRulesIndex.containsKey(con)) {
					rules.addAll(this.backwardRulesIndex.get(con));
				}
			}

			return rules;
		}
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
	 * A rule with an existing id replaces the stored one; only backward rules are indexed by
	 * concept.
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
			synchronized (RULES_LOCK) {
				backwardRules.put(r.getId(), r);
				Collection<Concept> concepts = r.getConcepts();
				for (Concept con : concepts) {
					if (!this.backwardRulesIndex.containsKey(con))
						this.backwardRulesIndex.put(con,
								new HashSet<Rule>());
					this.backwardRulesIndex.get(con).add(r);
				}
			}
		}
	}

	@Override
	public ConcurrentHashMap<String, Statement> getForwardRuleAssertionCopy() {
		return new ConcurrentHashMap<String, Statement>(forwardRuleAssertions);
	}

	/**
	 * Notifies the predicate's listener even if nothing was stored; forward rules are not rerun.
	 */
	@Override
	public void removeForwardRuleResult(Statement s) {
		forwardRuleAssertions.remove(s.getId());
		removeAssertion(s);
		String pred =s.getAtomicGround(0).getId();
		if (listeners.containsKey(pred)) {
			AssertionChangeListener l = listeners.get(pred);
			l.assertionRemoved(s);
		}
		
	}

	/**
	 * Index removal matches the given statement through its equals and hashCode; returns the
	 * stored statement, or null if the id was absent.
	 */
	private Statement removeAssertion(Statement _sentence) {
		synchronized (ASSERTIONS_LOCK) {
			Statement result = assertions.remove(_sentence.getId());
			Collection<Concept> concepts = _sentence.getConcepts();
			for (Concept expr : concepts) {
				if (this.assertionsIndex.containsKey(expr)) {
					this.assertionsIndex.get(expr).remove(_sentence);
				}
			}
			return result;
		}
	}

	/**
	 * The listener hears of the removal even when nothing was stored; forward rules rerun, and
	 * true is returned, only when a statement was removed. The cast requires the first atomic
	 * ground to be a Concept.
	 */
	@Override
	public boolean deleteSentence(Statement _sentence, UmkoReasoner _r) throws Exception {
		Statement removedS = removeAssertion(_sentence);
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

	/**
	 * A backward rule leaves both its map and the index; a forward rule leaves only forwardRules
	 * before the handling below.
	 */
	@Override
	public void deleteRule(Rule _rule) throws Exception{
		if (Rule.RuleDirection.BACKWARD.equals(_rule.getDirection())){
			synchronized (RULES_LOCK) {
				backwardRules.remove(_rule.getId());
				Collection<Concept> concepts = _rule.getConcepts();
				for (Concept con : concepts) {
					if (this.backwardRulesIndex.containsKey(con)) {
						this.backwardRulesIndex.get(con).remove(_rule);
					}
				}
			}
		}
			else{
			forwardRules.remove(_rule.getId());
			// A ground implication parses to a statement and is removed as the rule's forward-rule
			// result; one with variables is a query.
			Expression result = new Parser().parseExpression(_rule.getImplication().toString());
			if (result instanceof Statement) removeForwardRuleResult((Statement)result);
		}
	}
	
	@Override
	public void registerPredicateChangeListener(Concept _pred, AssertionChangeListener _listener){
		listeners.put(_pred.getId(),_listener);
	}

}

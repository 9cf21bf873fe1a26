/*
 * Declares the store behind Umko: concepts, assertions, and rules split into forward and backward
 * ones. Adding an assertion, querying and deleting a sentence take the reasoner as a parameter,
 * and listeners are registered per predicate concept.
 */
package si.valvivel.umko.engine.kb;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import si.valvivel.umko.engine.events.AssertionChangeListener;
import si.valvivel.umko.engine.reasoner.InferenceResults;
import si.valvivel.umko.engine.reasoner.UmkoReasoner;
import si.valvivel.umko.engine.types.Concept;
import si.valvivel.umko.engine.types.Query;
import si.valvivel.umko.engine.types.Rule;
import si.valvivel.umko.engine.types.Statement;

/**
 * The knowledge base: concepts, assertions and rules. UmkoIndexedKB is the full store,
 * UmkoKBDefaultImpl the unindexed one.
 */
public interface UmkoKB {

	public boolean addAssertionSilently(Statement _statement) throws Exception;

	public boolean addForwardRuleAssertion(Statement _statement) throws Exception;

	/**
	 * Umko.addAssertion calls this with its reasoner and does not use the returned boolean.
	 */
	public boolean addAssertion(UmkoReasoner _reasoner, Statement _statement) throws Exception;

	public void addConcept(Concept c);

	public Collection<Concept> getAllConcepts();

	public Collection<Statement> getAllAssertions();

	/**
	 * InferenceResults.getDataSetWithAny passes its concepts straight to this.
	 */
	public Collection<Statement> getAssertionsWithAny(Collection<? extends Concept> _concepts);

	public Collection<Rule> getAllRules();

	public Collection<Rule> getBackwardRules();

	public Collection<Rule> getBackwardRulesWithAny(Collection<? extends Concept> _concepts);

	public Collection<Rule> getForwardRules();

	/**
	 * Umko.answer hands this its reasoner and returns the results as they come.
	 */
	public InferenceResults query(UmkoReasoner _r, Query _q) throws Exception;

	public void addRule(Rule r) throws Exception;

	public ConcurrentHashMap<String, Statement> getForwardRuleAssertionCopy();

	public void removeForwardRuleResult(Statement s);

	/**
	 * Umko.deleteAssertion returns this result unchanged, and its console shows false as nothing
	 * found.
	 */
	public boolean deleteSentence(Statement _sentence, UmkoReasoner _r) throws Exception;

	public void deleteRule(Rule _rule) throws Exception;

	public void registerPredicateChangeListener(Concept _pred, AssertionChangeListener _listener);
}

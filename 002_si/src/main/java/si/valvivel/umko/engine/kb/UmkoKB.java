package si.valvivel.umko.engine.kb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

import si.valvivel.umko.engine.events.AssertionChangeListener;
import si.valvivel.umko.engine.kb.exceptions.UnknownConceptException;
import si.valvivel.umko.engine.reasoner.InferenceResults;
import si.valvivel.umko.engine.reasoner.UmkoReasoner;
import si.valvivel.umko.engine.types.AtomicGround;
import si.valvivel.umko.engine.types.Concept;
import si.valvivel.umko.engine.types.Query;
import si.valvivel.umko.engine.types.Rule;
import si.valvivel.umko.engine.types.Statement;

public class UmkoKB {
	ConcurrentHashMap<String, Concept> allCconcepts;
	ConcurrentHashMap<String, Statement> assertions;
	ConcurrentHashMap<String, Statement> forwardRuleAssertions;
	ConcurrentHashMap<String, Rule> forwardRules;
	LinkedHashMap<String, Rule> backwardRules;
	
	Hashtable<String, AssertionChangeListener> listeners;
	
	public UmkoKB() {
		allCconcepts = new ConcurrentHashMap<String, Concept>();
		assertions = new ConcurrentHashMap<String, Statement>();
		forwardRuleAssertions = new ConcurrentHashMap<String, Statement>();
		forwardRules = new ConcurrentHashMap<String, Rule>();
		backwardRules = new LinkedHashMap<String, Rule>();
		listeners = new Hashtable<>();
		Concept and = new Concept("and");
		this.addConcept(and);
		Concept greaterThan = new Concept("greaterThan");
		this.addConcept(greaterThan);
	}
	
	public boolean addAssertionSilently(Statement _stetement) throws Exception{
		return addAssertion(null, _stetement);
	}
	public boolean addForwardRuleAssertion(Statement _stetement) throws Exception{
		addAssertionSilently(_stetement);
		if(forwardRuleAssertions.containsKey(_stetement.getId())){
			return false;
		} else {
			forwardRuleAssertions.put(_stetement.getId(), _stetement);
			return true;
		}
	}

	public boolean addAssertion(UmkoReasoner _reasoner, Statement _stetement) throws Exception {
		for (AtomicGround concept : _stetement.getStatementConcepts()){
			if(concept instanceof Concept){
				if (!allCconcepts.contains(concept)){
					throw new UnknownConceptException((Concept)concept);
				}
			}
		}
		if(assertions.containsKey(_stetement.getId())){
			return false;
		}else{
			assertions.put(_stetement.getId(), _stetement);
			
			String pred = _stetement.getAtomicGround(0).getId();
			if(listeners.containsKey(pred)){
				AssertionChangeListener l = listeners.get(pred);
				l.assertionAdded(_stetement);
			}
			if(_reasoner!=null){
				_reasoner.executeForwardRules(this);
			}
			return true;
		}
	}
	
	public void addConcept(Concept c){
		allCconcepts.put(c.getId(), c);
	}
	
	public Collection<Concept> getAllConcepts(){
		return allCconcepts.values();
	}
	
	public Collection<Statement> getAllAssertions(){
		return assertions.values();
	}
	
	public Collection<Rule> getAllRules(){
		Collection<Rule> allRules = new ArrayList<Rule>();
		allRules.addAll(forwardRules.values());
		allRules.addAll(backwardRules.values());
		return allRules;
	}
	
	public Collection<Rule> getBackwardRules(){
		return backwardRules.values();
	}
	
	public Collection<Rule> getForwardRules(){
		return forwardRules.values();
	}
	
	public InferenceResults query(UmkoReasoner _r, Query _q) throws Exception {
		InferenceResults result = _r.answer(this, _q);
		return result;
	}

	public void addRule(Rule r) throws Exception {
		for (AtomicGround concept : r.getRuleAtomicGrounds()){
			if(concept instanceof Concept){
				if (!allCconcepts.contains(concept)){
					throw new UnknownConceptException((Concept)concept);
				}
			}
		}
		if(r.getDirection().equals(Rule.RuleDirection.FORWARD)){
			forwardRules.put(r.getId(), r);
		}else{
			backwardRules.put(r.getId(), r);
		}
	}
	
	public ConcurrentHashMap<String, Statement> getForwardRuleAssertionCopy(){
		return new ConcurrentHashMap<>(forwardRuleAssertions);
	}
	public void removeForwardRuleResult(Statement s){
		forwardRuleAssertions.remove(s.getId());
		assertions.remove(s.getId());
		
		String pred = s.getAtomicGround(0).getId();		
		if(listeners.containsKey(pred)){
			AssertionChangeListener l = listeners.get(pred);
			l.assertionRemoved(s);
		}
	}
	
	public boolean deleteSentence(Statement _sentence, UmkoReasoner _r) throws Exception{
		Statement removedS = assertions.remove(_sentence.getId());
		Concept pred = (Concept) _sentence.getAtomicGround(0);
		if(listeners.containsKey(pred.getId())){
			AssertionChangeListener l = listeners.get(pred.getId());
			l.assertionRemoved(_sentence);
		}
		if(_r!=null && removedS != null){
			_r.executeForwardRules(this);
		}
		if(removedS != null){
			return true;
		}else{
			return false;
		}
	}
	public void deleteRule(Rule _rule) throws Exception{
		forwardRules.remove(_rule.getId());
		String cond = new ArrayList<String>(Arrays.asList(_rule.toString().split("->"))).get(0).replace("((", "(");
		this.removeForwardRuleResult(new Statement(cond));
	}

	public void registerPredicateChangeListener(Concept _pred, AssertionChangeListener _listener) {
		listeners.put(_pred.getId(), _listener);
		
	}
}

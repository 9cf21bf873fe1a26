/*
 * Answers queries against an UmkoKB by growing a tree of InferenceResults nodes, where each answer
 * call attaches a child node that starts from its parent's bindings. A query whose first
 * expression names a concept in solverModules is handed to that static solver by reflection. Any
 * other query is solved by running the backward rules to derive extra statements, adding the KB
 * dataset to them, and then either filtering for fresh bindings or unifying the rows already held.
 * Forward rules run over the whole KB and are repeated until a pass neither adds nor removes an
 * assertion.
 */
package si.valvivel.umko.engine.reasoner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;

import si.valvivel.umko.engine.kb.UmkoKB;
import si.valvivel.umko.engine.reasoner.solvers.LogicalRemovals;
import si.valvivel.umko.engine.reasoner.solvers.MathematicalRemovals;
import si.valvivel.umko.engine.types.AtomicGround;
import si.valvivel.umko.engine.types.Concept;
import si.valvivel.umko.engine.types.Expression;
import si.valvivel.umko.engine.types.Query;
import si.valvivel.umko.engine.types.Rule;
import si.valvivel.umko.engine.types.Statement;
import si.valvivel.umko.engine.types.Variable;

/**
 * This is the inference engine used to infer knowledge from
 * the UMKO KnowledgeBase (UmkoKB) 
 * 
 */
public class Reasoner2 implements UmkoReasoner{
	
	/**
	 * Maps a concept name to a static solver method taking (InferenceResults, Query); the methods
	 * are invoked with a null target, so only static methods work here.
	 */
	private static Hashtable<String,Method> solverModules = new Hashtable<String,Method>();
	
	static{
		// If a lookup fails, the trace is printed and that entry and any later one are left out,
		// so such queries fall through to the basic solver.
		try {
			solverModules.put("and", LogicalRemovals.class.getMethod("and", InferenceResults.class, Query.class));
			solverModules.put("greaterThan", MathematicalRemovals.class.getMethod("greaterThan", InferenceResults.class , Query.class));
		} catch(NoSuchMethodException e) {
			e.printStackTrace();
		} catch(SecurityException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public InferenceResults answer(UmkoKB _kb, Query _q) throws Exception{
		// Creates the root node for a top-level query; the second answer then adds the actual
		// working node beneath it.
		InferenceResults inference = new InferenceResults(this, _kb, _q);
		return answer(inference, _q);
	}

	@Override
	public InferenceResults answer(InferenceResults _inf, Query _query) throws Exception{
		// The child inherits the parent's bindings, so a nested query, such as a later conjunct,
		// is narrowed by what earlier steps already bound.
		InferenceResults thisInference = _inf.addInference(new InferenceResults(_inf.getReasoner(),_inf.getKB(),_query));
		thisInference.setBindings(_inf.getBindings());
		
		// Bounds the recursion that backward rules cause by calling answer again; the node is
		// returned with its inherited bindings untouched.
		if (_inf.inferenceDepth >= 9){
			thisInference.setName("Depth is already 15. Not contining.");
			return thisInference;
		}
		
		// The query must have at least one expression, otherwise get(0) throws.
		Expression ex = _query.getExpressions().get(0);
		
		// first we check if first expression in the query is contained in the solverModules
		// if yes, we just call them and process the result
		if (ex instanceof Concept && solverModules.containsKey(ex.toString())){
			thisInference.setName("solver module: " + ex);
			// The solver's return value is ignored because it works on thisInference in place; any
			// exception it throws arrives wrapped in an InvocationTargetException.
			solverModules.get(ex.toString()).invoke(null,thisInference,_query);

			return thisInference;
		}
		
		thisInference.setName("basic query solver: " + _query);
		return solveBasicQuery(thisInference, _query);
	}
	
	private InferenceResults solveBasicQuery(InferenceResults _inf, Query _query) throws Exception{
		
		Collection<Statement> ruleDataSet = executeBackwardRules(_inf, _query);
		
		// ruleDataSet is the LinkedHashSet from executeBackwardRules, so KB statements that equal
		// derived ones are not added twice.
		ruleDataSet.addAll(_inf.getDataset());
		
		// With no rows yet, the query is matched afresh; otherwise each existing row is narrowed
		// or expanded against the data.
		if (_inf.hasNoBindings()){
			_inf.setName("filter: " + _inf.getName());
			Bindings searchBindings = filterBasicQuery(ruleDataSet, _query );
			_inf.getBindings().union (searchBindings);
			// The found flag is copied over separately from the rows by this line.
			if (searchBindings.foundStatement()) _inf.getBindings().setFoundStatement();
		} else {
			_inf.setName("unification: " + _inf.getName());
			unification(ruleDataSet, _query, _inf.getBindings());
		}
		return _inf;
		
	}
	
	/**
	 * For each row, binds the query with it and filters the dataset. One match extends the row,
	 * and a fully ground match keeps it as it is. No match drops the row, and several matches fork
	 * it. For example, row {X:a} with query (p X Y) over (p a b) and (p a c) becomes {X:a,Y:b},
	 * plus a new row {X:a,Y:c}.
	 */
	public void unification(Collection<Statement> _dataset, Query _q, Bindings _b) throws Exception{
		Iterator<BindingRow> bindingIterator = _b.getIterator();
		ArrayList<BindingRow> toBeAdded = new ArrayList<BindingRow>();
		while (bindingIterator.hasNext()){
			BindingRow row = bindingIterator.next();
			Query bindedQuery = row.makeNewBindedQuery(_q,row);
			Bindings returnedBindings = filterBasicQuery(_dataset, bindedQuery);
			
			//for one possible match it just updates the bindings
			if (returnedBindings.size() == 1){
				row.updateBindings(returnedBindings.getIterator().next());
				continue;
			}
			
			if (returnedBindings.foundStatement()) continue;
			
			//if the bindings to be made have no bindings, if for example this was one of the negatived
			//queries
			if (returnedBindings == null || returnedBindings.isEmpty()){
				bindingIterator.remove();
			} else {	
				// this means that bindings will evolve or in other words expand to new statements...
				BindingRow replicator = new BindingRow(row);
				Iterator<BindingRow> returnedIter = returnedBindings.getIterator();
				row.updateBindings(returnedIter.next());
				
				while (returnedIter.hasNext()){
					BindingRow newRow = new BindingRow(replicator);
					newRow.updateBindings(returnedIter.next());
					toBeAdded.add(newRow);
				}
			} 
		}
		// Forked rows are added only after the loop, so the iterator over _b is not disturbed
		// while it runs.
		_b.union(toBeAdded);
		return;
	}
	
	
	/**
	 * Filters _dataset with the _q
	 */
	public Bindings filterBasicQuery(Collection<Statement> _dataset, Query _q){
		
		// Matches each statement of the same length position by position. A variable binds to the
		// statement's expression, and a ground expression must be equal. Query (likes X b) on
		// (likes a b) gives row {X:a}, while the fully ground (likes a b) only sets the found
		// flag.
		Bindings bindings = new Bindings();
		int arity = _q.getExpressions().size();
		for (Statement statement : _dataset){
			if (statement.getExpressions().size() != arity) continue;
			BindingRow bindingRow = new BindingRow();
			int numberOfAtomicGrounds = 0; 
			boolean matches = true;
			for (int i=0;i<_q.getExpressions().size();i++){
				Expression queryExpression = _q.getExpressions().get(i);
				// if the atom is Variable it should be added
				// if the atom is AtomicGround it should be compared with the atom of similar 
				// position in the KB
				if (queryExpression instanceof Variable){
					Expression ex = null;
					try{
						ex = statement.getExpression(i);					
						// If the statement's expression is not an AtomicGround, the cast throws
						// and the statement is rejected by the catch below.
						bindingRow.addBinding(new VariableBinding((Variable)queryExpression,(AtomicGround)ex));
					} catch (Exception e){
						// if you didnt find the item with the variable then there is no use to continue
						matches = false;
						break;
					}			
				} else { 
					numberOfAtomicGrounds++;		
					if (!queryExpression.equals(statement.getExpressions().get(i))){
						matches = false;
						break;
					}
				}
			}
			
			// a statement that did not match completely contributes nothing
			if (!matches) continue;
			
			// A query with no variables yields no rows, so the match is recorded only as the found
			// flag.
			if (numberOfAtomicGrounds == _q.getExpressions().size()){
				bindings.setFoundStatement();
			} else {
				bindings.addRow(bindingRow);
			}
			
		}
		return bindings;
		
	}
	
	/**
	 * Solves the rule's condition from a fresh root over the KB and attaches that tree to _inf.
	 * Each binding row instantiates the implication as a statement, and a ground match adds the
	 * implication itself.
	 */
	public Collection<Statement> executeForwardRule(InferenceResults _inf, Rule r) throws Exception{
		InferenceResults ruleResult = answer(_inf.getKB(), r.getQuery());
		_inf.addInference(ruleResult);
		Iterator<BindingRow> iter = ruleResult.getBindings().getIterator();
		Collection<Statement> ruleAddedThese = new ArrayList<Statement>();
				
		while (iter.hasNext()){
			BindingRow row = iter.next();
	
			Query q = row.makeNewBindedQuery(r.getImplication());
			Statement s = q.makeStatement();
			ruleAddedThese.add(s);
		}
		
		if (ruleResult.getBindings().foundStatement()){
			ruleAddedThese.add(r.getImplication().makeStatement());
		}
		return ruleAddedThese;
	}
	
	/**
	 * Collects what every backward rule derives for _q; the LinkedHashSet keeps rule order and
	 * drops duplicate statements.
	 */
	public Collection<Statement> executeBackwardRules(InferenceResults _inf,Query _q) throws Exception{
		InferenceResults solverInference = _inf.addInference(new InferenceResults(_inf.getReasoner(),_inf.getKB(),_q));
		solverInference.setName("Backward Rules inference");
		
		Iterator<Rule> ruleIter = solverInference.getKB().getBackwardRules().iterator();
		Collection<Statement> generatedData = new LinkedHashSet<Statement>(); 
			while (ruleIter.hasNext()){
				Rule rule = ruleIter.next();
				generatedData.addAll(executeBackwardRule(solverInference,rule,_q));
			}
		
		return generatedData;
	}
	
	/**
	 * Aligns the rule's implication with _q, solves the aligned rule condition recursively, and
	 * turns each resulting row into an instance of the implication.
	 */
	public Collection<Statement> executeBackwardRule(InferenceResults _inf, Rule r,Query _q) throws Exception{
		InferenceResults solverInference = _inf.addInference(new InferenceResults(_inf.getReasoner(),_inf.getKB(),_q));
		solverInference.setName("RULE INF: " + r.toString());
		
		Collection<Statement> tempDataset = new HashSet<Statement>();

		if (!_q.couldMatchWithQuery(r.getImplication())) return tempDataset;
		
		// replaceAll below is applied to this new Rule built from r, not to the instance from the
		// KB's list.
		r = new Rule(r);
		// ruleBinding contains all variables from the frst _q that match the rules implication
		BindingRow ruleBinding = new BindingRow();
		// For query (parent X tom) and implication (parent A B), A is renamed to X so answers come
		// back in the query's variable, and B is replaced by tom. A ground rule value under a
		// query variable seeds a binding instead.
		for (int i=0;i<_q.getExpressions().size();i++){
			Expression queryExp = _q.getExpression(i);
			Expression ruleExp = r.getImplication().getExpression(i);
			if (queryExp instanceof Variable){
				// we dont make bindings to rules variables
				if (ruleExp instanceof Variable){
			
					r.replaceAll(ruleExp, queryExp);
				} else {
					// Assumes any non-variable expression in the implication is an AtomicGround.
					VariableBinding b = new VariableBinding((Variable)queryExp,(AtomicGround)ruleExp);
					ruleBinding.addBinding(b);
				}
			} else {
				if (ruleExp instanceof Variable){
					r.replaceAll(ruleExp, queryExp);
				}
			}
		}
		
		// An empty seed row is not added, so the recursive answer filters instead of unifying an
		// empty row.
		if (ruleBinding.getBindings().size() != 0) solverInference.getBindings().addRow(ruleBinding);
		
		InferenceResults result = answer(solverInference, r.getQuery());
		Bindings bindings = result.getBindings();
		
		Iterator<BindingRow> iter = bindings.getIterator();
		
			while (iter.hasNext()){
				BindingRow row = iter.next();

				Query q = row.makeNewBindedQuery(r.getImplication());
				tempDataset.add(q.makeStatement());
			}
		
				
		if (bindings.foundStatement()){
			tempDataset.add(r.getImplication().makeStatement());
		}
		return tempDataset;
	}
	
	/**
	 * Computes a fixpoint. Every assertion that is derived again is struck from a copy of the
	 * previous assertions, and whatever remains is no longer derived and is removed from the KB.
	 * Any addition or removal triggers another full pass.
	 */
	@Override
	public void executeForwardRules(UmkoKB _kb) throws Exception{
		InferenceResults solverInference = new InferenceResults(this,_kb,null);
		solverInference.setName("Start FORWARD RULES Inference");
		
		ConcurrentHashMap<String,Statement> oldRuleAsserts = _kb.getForwardRuleAssertionCopy();
		Iterator<Rule> ruleIter = _kb.getForwardRules().iterator();
		boolean added=false;
		while (ruleIter.hasNext()){
			Rule rule = ruleIter.next();
			Collection<Statement> ruleAsserts = executeForwardRule(solverInference,rule);
			for (Statement statement : ruleAsserts){
				boolean newlyAdded = _kb.addForwardRuleAssertion(statement);
				// Once any statement is newly added, the flag stays set for the rest of the pass.
				if (!added) added = newlyAdded;
				// Removal is by statement id, so a statement derived again survives the cleanup
				// below.
				oldRuleAsserts.remove(statement.getId());
			}
		}
		
		// remove old rule assertions that were not used 
		for (Statement s: oldRuleAsserts.values()){
			_kb.removeForwardRuleResult(s);
		}
		// Removing stale assertions can change what rules derive, so it also forces another pass.
		if (oldRuleAsserts.size() > 0) added=true;
		
		if(added) executeForwardRules(_kb);
	}
}

/*
 * Answers queries against a knowledge base by building a tree of InferenceResults nodes, one per
 * sub-query, rule and solver call. A query whose first expression names a registered solver goes
 * to that static method by reflection; any other query is matched against stored statements plus
 * statements produced by backward rules. Backward rules are applied on demand during each query.
 * Forward rules are re-run until a pass neither adds nor withdraws a derived statement. The solver
 * table is static and shared by every Reasoner instance.
 */
package si.valvivel.umko.engine.reasoner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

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

public class Reasoner implements UmkoReasoner {
  
  /**
   * Maps a concept name to a static solver method taking (InferenceResults, Query); entries are
   * invoked with a null receiver, so each must be static.
   */
  private static Hashtable<String, Method> solverModules = new Hashtable<String, Method>();
  
  static {
    try {
      solverModules.put("and", 
          LogicalRemovals.class.getMethod("and",
              new Class[] { InferenceResults.class, Query.class }));
      solverModules.put("greaterThan", 
          MathematicalRemovals.class.getMethod("greaterThan", 
              new Class[] { InferenceResults.class, Query.class }));
    } 
    catch ( NoSuchMethodException e ) {
      // A lookup that fails leaves its name unregistered, so queries on that name fall through to
      // the basic solver.
      e.printStackTrace();
    } 
    catch ( SecurityException e ) {
      e.printStackTrace();
    }
  }

  @Override
  public InferenceResults answer( UmkoKB _kb, Query _q ) throws Exception
  {
    // Starts a root inference node for the knowledge base and delegates to the recursive overload.
    InferenceResults inference = new InferenceResults( this, _kb, _q );
    return answer( inference, _q );
  }

  public InferenceResults answer( InferenceResults _inf, Query _query ) throws Exception {

    // Each call adds a child node that starts with the parent's bindings, so sub-queries refine
    // the rows found so far.
    InferenceResults thisInference = 
        _inf.addInference( new InferenceResults( 
            _inf.getReasoner(), _inf.getKB(), _query ) );
    thisInference.setBindings( _inf.getBindings() );

    if ( _inf.inferenceDepth >= 9 ) {
      thisInference.setName ( "Depth is already 15. Not contining." );
      return thisInference;
    }
    
    // Only the first expression chooses the solver; for example a query starting with the concept
    // "and" is handed to LogicalRemovals.and with this node and the query.
    Expression ex = _query.getExpressions().get(0);
    if ( ( ex instanceof Concept ) && solverModules.containsKey( ex.toString() ) ) {
      thisInference.setName("solver module: " + ex );
      solverModules.get( ex.toString() ).invoke( null, new Object[] { thisInference, _query } );
      return thisInference;
    }
    else {
      thisInference.setName("basic query solver: " + _query );
      thisInference = solveBasicQuery( thisInference, _query );
    }
    return thisInference;
  }

  private InferenceResults solveBasicQuery( InferenceResults _inf, Query _query ) throws Exception
  {
    // Candidates are statements derived from backward rules plus stored statements that share any
    // concept with the query.
    Collection<Statement> ruleDataSet = executeBackwardRules( _inf, _query );
    ruleDataSet.addAll( _inf.getDataSetWithAny( _query.getConcepts() ) );
    // With no rows yet the query is a fresh search; with existing rows each row is narrowed
    // against the same candidates instead.
    if ( _inf.hasNoBindings() ) {
      _inf.setName("filter: " + _inf.getName() );
      Bindings searchBindings = filterBasicQuery( ruleDataSet, _query );
      _inf.getBindings().union( searchBindings );
      if ( searchBindings.foundStatement() ) _inf.getBindings().setFoundStatement();
    }
    else {
      _inf.setName("unification: " + _inf.getName() );
      unification( ruleDataSet, _query, _inf.getBindings() );
    }
    return _inf;
  }

  public void unification( Collection<Statement> _dataset, Query _q, Bindings _b ) throws Exception {
    // Rows are rewritten in place; a row with no match is dropped through the iterator.
    Iterator<BindingRow> bindingIterator = _b.getIterator();
    // Extra rows are collected here and merged after the loop, because adding to the bindings
    // while iterating over them would disturb the iterator.
    ArrayList<BindingRow> toBeAdded = new ArrayList<BindingRow>();

    while ( bindingIterator.hasNext() ) {
      BindingRow row = bindingIterator.next();

      Query bindedQuery = row.makeNewBindedQuery( _q, row );
      Bindings returnedBindings = filterBasicQuery( _dataset, bindedQuery );
      
      // Exactly one answer extends the current row; if the bound query matched a fully ground
      // statement the row is kept as it is.
      if ( returnedBindings.size() == 1) {
        row.updateBindings( returnedBindings.getIterator().next() );		
      }
      else if ( !returnedBindings.foundStatement() ) {
    	  if ( returnedBindings == null || returnedBindings.isEmpty() )
    		  bindingIterator.remove();
    	  else {
	        // The copy is taken before the row is updated, so each later answer starts from the
	        // row's original bindings rather than from the first answer's.
	        BindingRow replicator = new BindingRow( row );
	        Iterator<BindingRow> returnedIter = returnedBindings.getIterator();
	        BindingRow newRow = row;
	        newRow.updateBindings( returnedIter.next() );
	        while ( returnedIter.hasNext() ) {
	          newRow = new BindingRow( replicator );
	          newRow.updateBindings( returnedIter.next() );
	          toBeAdded.add( newRow );
	        }
    	  }
      }
    }
    _b.union( toBeAdded );
  }

  /**
   * Example: the query [likes, ?x, b] against the statement [likes, a, b] binds ?x to a and adds
   * that row; against [likes, a, c] the mismatch at the third position skips the statement.
   */
  public Bindings filterBasicQuery( Collection<Statement> _dataset, Query _q ) {
    Bindings bindings = new Bindings();

    int arity = _q.getExpressions().size();
    for ( Statement statement : _dataset ) 
    {
      // Statements of a different length can never match position by position.
      if ( statement.getExpressions().size() != arity ) continue;
      BindingRow bindingRow = new BindingRow();
      int numberOfAtomicGrounds = 0;
      // The loop runs one step past the last expression, so the final check is reached only when
      // no position broke out early.
      for (int i = 0 ; i <= _q.getExpressions().size() ; i++) 
      {
        // every expression matched: a fully ground query found a statement, otherwise keep the bindings
        if ( i == _q.getExpressions().size() )
        {
          // If every query expression is ground, for example [likes, a, b], nothing can be bound,
          // so only the found flag is set and no row is added.
          if ( numberOfAtomicGrounds == _q.getExpressions().size() ) 
          {
            bindings.setFoundStatement();
          }
          else
          {
            bindings.addRow( bindingRow );
          }
          break;
        }

        Expression queryExpression = _q.getExpressions().get(i);
        
        if ( queryExpression instanceof Variable ) 
        {
          try {
            Expression ex = statement.getExpression(i);
            VariableBinding variableBinding = 
              new VariableBinding( 
                ( Variable )queryExpression, ( AtomicGround )ex );
            bindingRow.addBinding(variableBinding);
          } 
          catch ( Exception e ) 
          {
            // A statement that holds a non-ground expression where the query has a variable fails
            // the cast and is skipped.
            break;
          }
        } 
        else 
        {
          // Ground expressions are counted so the final check can tell a fully ground query apart
          // from one with variables.
          numberOfAtomicGrounds++;
          if ( !queryExpression.equals( statement.getExpressions().get(i) ) ) 
            break;
        }
      }
    }

    return bindings;
  }

  public Collection<Statement> executeForwardRule( InferenceResults _inf, Rule r ) throws Exception
  {
    // The rule's condition is answered from a fresh root node, independent of the bindings held by
    // the caller.
    InferenceResults ruleResult = answer( _inf.getKB(), r.getQuery() );
    _inf.addInference( ruleResult );
    Iterator<BindingRow> iter = ruleResult.getBindings().getIterator();
    Collection<Statement> ruleAddedThese = new ArrayList<Statement>();
    while ( iter.hasNext() ) {
      BindingRow row = iter.next();
      // Each answer row yields one instance of the implication as a new statement.
      Query q = row.makeNewBindedQuery( r.getImplication() );
      Statement s = q.makeStatement();
      ruleAddedThese.add( s );
    }
    // A fully ground condition that matched produces no rows, so the implication itself is
    // asserted.
    if ( ruleResult.getBindings().foundStatement() )
      ruleAddedThese.add( r.getImplication().makeStatement() );
    return ruleAddedThese;
  }

  public Collection<Statement> executeBackwardRules( InferenceResults _inf, Query _q ) throws Exception
  {
    InferenceResults solverInference = 
      _inf.addInference( new InferenceResults( _inf.getReasoner(), _inf.getKB(), _q ) );
    solverInference.setName("Backward Rules inference");
    Iterator<Rule> ruleIter = solverInference.getKB().
      getBackwardRulesWithAny( _q.getConcepts() ).iterator();
    // The linked set drops duplicate statements from different rules and keeps them in the order
    // the rules produced them.
    Collection<Statement> generatedData = new LinkedHashSet<Statement>();
    while ( ruleIter.hasNext() ) {
      Rule rule = ruleIter.next();
      generatedData.addAll( executeBackwardRule( solverInference, rule, _q ) );
    }
    return generatedData;
  }
  
  public Collection<Statement> executeBackwardRule( InferenceResults _inf, Rule r, Query _q ) throws Exception
  {
    InferenceResults solverInference = 
      _inf.addInference( new InferenceResults( _inf.getReasoner(), _inf.getKB(), _q ) );
    solverInference.setName("RULE INF: " + r.toString() );
    
    Collection<Statement> tempDataset = new HashSet<Statement>();
    // Rules whose implication cannot match the query yield an empty set without being evaluated.
    if ( !_q.couldMatchWithQuery( r.getImplication() ) ) return tempDataset;

    // The rule is copied so that replaceAll renames only this copy and not the rule held by the
    // knowledge base.
    r = new Rule( r );
    BindingRow ruleBinding = new BindingRow();
    // Positions are aligned: two variables are unified by renaming the rule's variable to the
    // query's, a query variable facing a constant is bound to it, and a constant facing a rule
    // variable replaces that variable throughout the rule.
    for ( int i = 0; i < _q.getExpressions().size(); i++ ) 
    {
      Expression queryExp = _q.getExpression(i);
      Expression ruleExp = r.getImplication().getExpression(i);
      if ( queryExp instanceof Variable ) 
      {
        if ( ruleExp instanceof Variable ) 
          r.replaceAll( ruleExp, queryExp );
        else {
          VariableBinding b = new VariableBinding( (Variable)queryExp, (AtomicGround)ruleExp );
          ruleBinding.addBinding( b );
        }
      } 
      else if ( ruleExp instanceof Variable )
      {
        r.replaceAll( ruleExp, queryExp );
      }
    }

    // Storing these bindings makes the condition query start with a row, so it is solved by
    // unification rather than by a fresh search.
    if ( ruleBinding.getBindings().size() != 0 )
      solverInference.getBindings().addRow( ruleBinding );
    
    InferenceResults result = answer( solverInference, r.getQuery() );
    Bindings bindings = result.getBindings();

    Iterator<BindingRow> iter = bindings.getIterator();
    while ( iter.hasNext() )
    {
      BindingRow row = iter.next();
      Query q = row.makeNewBindedQuery( r.getImplication() );
      tempDataset.add( q.makeStatement() );
    }
    if ( bindings.foundStatement() )
      tempDataset.add( r.getImplication().makeStatement() );
    return tempDataset;
  }

  public void executeForwardRules( UmkoKB _kb ) throws Exception
  {
    InferenceResults solverInference = new InferenceResults( this, _kb, null );
    solverInference.setName("Start FORWARD RULES Inference");
    // A snapshot of earlier forward-derived statements keyed by id; ids derived again in this pass
    // are struck out, and whatever remains is no longer supported.
    Map<String, Statement> oldRuleAsserts = _kb.getForwardRuleAssertionCopy();
    Iterator<Rule> ruleIter = _kb.getForwardRules().iterator();
    boolean added = false;
    while ( ruleIter.hasNext() ) {
      Rule rule = ruleIter.next();
      Collection<Statement> ruleAsserts = executeForwardRule( solverInference, rule );
      for ( Statement statement : ruleAsserts )
      {
        boolean newlyAdded = _kb.addForwardRuleAssertion( statement );
        // The flag becomes true once any statement in this pass is new.
        if ( !added ) added = newlyAdded;
        oldRuleAsserts.remove( statement.getId() );
      }
    }
    
    for ( Statement s : oldRuleAsserts.values() )
      _kb.removeForwardRuleResult( s );
      
    // Withdrawing statements can change what rules derive, so a pass with removals also triggers
    // another pass; recursion stops after a pass with no additions and no removals.
    if ( oldRuleAsserts.size() > 0 ) added = true;
    if ( added )
      executeForwardRules( _kb );
  }
}

package si.valvivel.umko.engine.reasoner;

import java.util.ArrayList;
import java.util.Collection;

import si.valvivel.umko.engine.kb.UmkoKB;
import si.valvivel.umko.engine.types.CompositeExpression;
import si.valvivel.umko.engine.types.Concept;
import si.valvivel.umko.engine.types.Query;
import si.valvivel.umko.engine.types.Rule;
import si.valvivel.umko.engine.types.Statement;

/**
 * Class used to store results of an inference together with the request
 * that produced them, its bindings and the inferences derived from it.
 */
public class InferenceResults
{
	private String name;
	private UmkoReasoner reasoner;
	private UmkoKB umkoKb;
	private CompositeExpression inferenceRequest = null;
	private Bindings bindings;
	private InferenceResults masterInference = null;
	private ArrayList<InferenceResults> inferences = new ArrayList<InferenceResults>();
	int inferenceDepth = 0;
		
	public InferenceResults(UmkoReasoner _reasoner, UmkoKB _kb, CompositeExpression _query)
	{
		bindings = new Bindings();
		reasoner = _reasoner;
		umkoKb = _kb;
		inferenceRequest = _query;
		// A new inference is its own master until addInference attaches it to a parent.
		masterInference = this;		
	}
	
	public Query getQuery(){
		// Any request that is neither a Query nor a Rule fails the Rule cast.
		if(inferenceRequest instanceof Query)
			return (Query)inferenceRequest;
		else
			return ((Rule)inferenceRequest).getQuery();
	}
	
	public boolean hasNoBindings()
	{
		return bindings.isEmpty();
	}

	public Collection<Statement> getDataset()
	{
		// Returns the KB's assertions, not this inference's bindings.
		return umkoKb.getAllAssertions();
	}
	
	/**
	 * The KB's assertions that hold any of the concepts; with none given, all of them.
	 */
	public Collection<Statement> getDataSetWithAny(Collection<Concept> _concepts)
	{
		return umkoKb.getAssertionsWithAny(_concepts);
	}
	
	/*
	 * Adds an inference from a rule/query that is provided to base inference
	 */
	public InferenceResults addInference(InferenceResults _inference)
	{
		inferences.add(_inference);
		// Depth is set when the child is attached. Children the child already had keep their old
		// depths.
		_inference.setDepth(inferenceDepth+1);
		_inference.setParentInference(this);
		return _inference;
	}
	
	private void setDepth(int _depth)
	{
		inferenceDepth = _depth;
	}
	
	private void setParentInference(InferenceResults _inference){
		masterInference = _inference;
	}
	
	public Bindings getBindings()
	{
		return bindings;
	}
	
	public UmkoReasoner getReasoner()
	{
		return reasoner;
	}

	public InferenceResults makeNewInference(Query next){
		// Shares the reasoner and KB, but starts at depth 0 with no parent until passed to
		// addInference.
		return new InferenceResults(reasoner, umkoKb, next);
	}
	
	public UmkoKB getKB(){
		return umkoKb;
	}

	public void setName(String string) {
		name = string;		
	}
	
	@Override
	public String toString() {
		return "inference: "+name + ", depth: "+inferenceDepth;
	}

	public void setBindings(Bindings _bindings)
	{
		// Replaces the object, so hasNoBindings reports on the new one from now on.
		bindings = _bindings;
	}

	public String getName()
	{
		return name;
	}
}

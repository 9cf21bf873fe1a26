package si.valvivel.umko.engine.reasoner;

import si.valvivel.umko.engine.kb.UmkoKB;
import si.valvivel.umko.engine.types.Query;

/**
 * This is the inference engine used to infer knowledge from
 * the UMKO KnowledgeBase (UmkoKB) 
 * 
 */
public interface UmkoReasoner{
	
	public InferenceResults answer(UmkoKB _kb, Query _q) throws Exception;
	
	/**
	 * Answers _query as a child inference of _inf, starting from _inf's current bindings.
	 */
	public InferenceResults answer(InferenceResults _inf, Query _query) throws Exception;
	
	public void executeForwardRules(UmkoKB _kb) throws Exception;

}

/*
 * Wraps one knowledge base and one reasoner, created together, in two ways. Public methods
 * delegate to the store. executeCommand parses a console line into a command, invokes the matching
 * public method of this class by reflection and turns the result into reply text. Loading
 * knowledge reads the source into the store and then runs the forward rules over it.
 */
package si.valvivel.umko.engine;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;

import si.valvivel.umko.engine.commands.UmkoCommand;
import si.valvivel.umko.engine.events.AssertionChangeListener;
import si.valvivel.umko.engine.kb.UmkoKB;
import si.valvivel.umko.engine.kb.impl.UmkoIndexedKB;
import si.valvivel.umko.engine.parser.KnowledgeReader;
import si.valvivel.umko.engine.reasoner.BindingRow;
import si.valvivel.umko.engine.reasoner.Bindings;
import si.valvivel.umko.engine.reasoner.InferenceResults;
import si.valvivel.umko.engine.reasoner.Reasoner2;
import si.valvivel.umko.engine.reasoner.VariableBinding;
import si.valvivel.umko.engine.types.Concept;
import si.valvivel.umko.engine.types.Query;
import si.valvivel.umko.engine.types.Rule;
import si.valvivel.umko.engine.types.Statement;

public class Umko {
	private UmkoKB currentKB;
	private Reasoner2 currentReasoner;
	
	public Umko(){
		currentKB = new UmkoIndexedKB();
		currentReasoner = new Reasoner2();
	}

	/**
	 * Formats the result by its type. A collection is joined with commas: the concepts Bird and
	 * Cat give "Bird,Cat", and an empty collection gives an empty string. An inference gives a
	 * table or a fixed word, and Boolean.FALSE gives nothing found. Anything else, including the
	 * null of a void method, gives the done reply.
	 */
	private String executeCommand(UmkoCommand _c){
		try {
			Object returnObject;
			// A null parameter list selects the invocation with no arguments.
			if(_c.getParameters() == null){
				returnObject = _c.getMethod().invoke(this);
			}else{
				returnObject = _c.getMethod().invoke(this, _c.getParameters());
			}
			if (returnObject instanceof Collection<?>) {
				String returnstr = "";
				for (Object iterable_element : (Collection<?>) returnObject) {
					returnstr += iterable_element.toString() + ",";
				}
				if (returnstr.isEmpty()) {
					return returnstr;
				}
				return returnstr.substring(0, returnstr.length() - 1);
			}else if(returnObject instanceof InferenceResults){
				Bindings result = ((InferenceResults)returnObject).getBindings();
				// The found-statement flag is checked before the rows, so a matched statement
				// answers true whatever rows it has.
				if(result.foundStatement()){
					return "true";
				}else if(result.isEmpty()){
					return "nothing found";
				} else {
					String resultString = "";
					String title = "";
					Iterator<BindingRow> rowsIterator = result.getIterator();
					// The header comes from the variables of the first row. Every value is
					// followed by a tab and every line by a newline, so one row binding ?X to Rex
					// and ?A to 7 gives ?X, tab, ?A, tab, newline, then Rex, tab, 7, tab, newline.
					BindingRow firstRow = rowsIterator.next();//Grab the first row
					Iterator<VariableBinding> varsIterator = firstRow.getBindings().iterator();
					while(varsIterator.hasNext()){
						VariableBinding binding = varsIterator.next();
						title += binding.getVariable().toString() + "\t";
						resultString += binding.getBinding() + "\t";
					}
					resultString = title + "\n" + resultString + "\n";
					while(rowsIterator.hasNext()){
						BindingRow row = rowsIterator.next();//Grab the next row
						Iterator<VariableBinding> vars = row.getBindings().iterator();
						while(vars.hasNext()){
							VariableBinding binding = vars.next();
							resultString += binding.getBinding() + "\t";
						}
						resultString += "\n";
					}
					return resultString;
				}
			}else if (Boolean.FALSE.equals(returnObject)) {
				return "nothing found";
			}else {
				return "Yes Boss. Done Boss!";
			}
		} catch (InvocationTargetException e) {
			return String.format("invocation of %s failed: %s", _c.getMethod().getName(), e.getCause().getMessage());
		} catch (Exception e){
			return String.format("invocation of %s failed: %s", _c.getMethod().getName(), e.getMessage());
		}
	}
	
	public void addAssertion(Statement _s) throws Exception{
		currentKB.addAssertion(currentReasoner, _s);
	}
	
	public void addRule(Rule _r) throws Exception{
		currentKB.addRule(_r);
	}
	
	public void addConcept(Concept _c){
		currentKB.addConcept(_c);
	}
	
	public Collection<Statement> getAllAssertions(){
		return currentKB.getAllAssertions();
	}
	
	public Collection<Concept> getAllConcepts(){
		return currentKB.getAllConcepts();
	}
	
	public Collection<Rule> getAllRules(){
		return currentKB.getAllRules();
	}
	
	public Collection<Rule> getBackwardRules(){
		return currentKB.getBackwardRules();
	}
	
	public Collection<Rule> getForwardRules(){
		return currentKB.getForwardRules();
	}
	
	public boolean deleteAssertion(Statement _s) throws Exception{
		return currentKB.deleteSentence(_s, currentReasoner);
	}
	
	public void deleteRule(Rule _r) throws Exception{
		currentKB.deleteRule(_r);
	}
	
	public InferenceResults answer(Query _query) throws Exception{
		return currentKB.query(currentReasoner, _query);
	}
	
	/**
	 * If reading fails, the exception leaves before the forward rules run.
	 */
	public void loadKnowledge(String _file) throws Exception{
		// A Windows path such as .\tests\tests.k resolves on any system too.
		File f = new File(_file.replace('\\', '/'));
		new KnowledgeReader(currentKB).readKnowledgeFile(f);
		currentReasoner.executeForwardRules(currentKB);
	}
	
	public void loadKnowledge(InputStream _stream) throws Exception{
		new KnowledgeReader(currentKB).readKnowledgeFile(_stream);
		currentReasoner.executeForwardRules(currentKB);
	}
	
	public String executeCommand(String _command) {
		// A null command throws NullPointerException here; the console programs end on it when
		// input runs out.
		if(_command.length() == 0){
			return "Ne razumem te Šef. nč nis reku!";
		}
		UmkoCommand c;
		try {
			c = UmkoCommand.parseCommand(_command);
		} catch (ParseException e) {
			return "Napaka v tvojem ukazu Šef!:"+e.getMessage();
		}
		if(c == null){
			return "Ne razumem tega ukaza Šef!";
		}else{
			return executeCommand(c);
		}
	}
	
	public void registerPredicateChangeListener(Concept _pred, AssertionChangeListener _listener){
		currentKB.registerPredicateChangeListener(_pred, _listener);
	}
}

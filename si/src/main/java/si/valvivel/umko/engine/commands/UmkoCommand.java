/*
 * Turns a text command into a reflective call on Umko. A static table maps command phrases to Umko
 * methods. parseCommand finds the phrase at the start of the input and builds the argument array
 * from the rest: trimmed raw text for loadKnowledge, otherwise a Parser expression, or none. The
 * result holds only the Method and its arguments.
 */
package si.valvivel.umko.engine.commands;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;

import si.valvivel.language.LanguageUtils;
import si.valvivel.umko.engine.Umko;
import si.valvivel.umko.engine.kb.UmkoKB;
import si.valvivel.umko.engine.parser.Parser;
import si.valvivel.umko.engine.types.Concept;
import si.valvivel.umko.engine.types.Expression;
import si.valvivel.umko.engine.types.Query;
import si.valvivel.umko.engine.types.Rule;
import si.valvivel.umko.engine.types.Statement;

public class UmkoCommand {
	
	/**
	 * Keys are phrases whose words are joined by single spaces, matching how parseCommand rebuilds
	 * them.
	 */
	private static Hashtable<String, Method> commands = new Hashtable<String, Method>();

	private Method m;
	private Object[] parameters;
	
	static{
		// If a lookup throws, a stack trace is printed and the entries after it are never
		// registered.
		try {
			UmkoKB.class.getMethods();
			commands.put("add concept", 		Umko.class.getMethod("addConcept",Concept.class));
			commands.put("add assertion", 		Umko.class.getMethod("addAssertion",Statement.class));
			commands.put("assertions", 				Umko.class.getMethod("getAllAssertions"));
			commands.put("concepts", 				Umko.class.getMethod("getAllConcepts"));
			commands.put("answer", 				Umko.class.getMethod("answer",Query.class));
			commands.put("add rule", 			Umko.class.getMethod("addRule",Rule.class));
			commands.put("rules", 					Umko.class.getMethod("getAllRules"));
			commands.put("load knowledge", 				Umko.class.getMethod("loadKnowledge",String.class));
			commands.put("delete assertion", 				Umko.class.getMethod("deleteAssertion",Statement.class));
			commands.put("delete rule", 				Umko.class.getMethod("deleteRule",Rule.class));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	
	public UmkoCommand(Method _m, Object[] _parameters) {
		setMethod(_m);
		setParameters(_parameters);
	}
	
	public static boolean exists(String command){
		return commands.containsKey(command);
	}

	public static UmkoCommand parseCommand(String _command) throws ParseException {
		ArrayList<String> words = LanguageUtils.extractWords(_command);
		String command = "";
		Method m = null;
		// Words accumulate until the prefix is a key, so the shortest match wins; for "add rule X"
		// the loop tries "add", then "add rule".
		for (String word: words){
			command += word;
			if(exists(command)){
				m = commands.get(command);
				break;
			}
			command += " ";
		}
		// Input that starts with no known phrase yields null, not an exception.
		if(m == null){
			return null;
		}
		// replaceFirst reads the phrase as a regex and removes its first occurrence, leaving the
		// argument text.
		_command = _command.replaceFirst(command, "");
		// Parameters stay null when no argument text remains or the parser returns null.
		Object[] parameters = null;
		if(m.getName().contains("loadKnowledge")){
			// The file path is passed as text and never parsed.
			parameters = new Object[]{_command.trim()};
		}else if(!_command.isEmpty()){
			Parser parser = new Parser();
			Expression parsedExpression = parser.parseExpression(_command);
			if(parsedExpression != null){
				parameters = new Object[]{parsedExpression};
			}
		}
		return new UmkoCommand(m, parameters);
	}

	public Method getMethod() {
		return m;
	}

	public void setMethod(Method m) {
		this.m = m;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public void setParameters(Object[] parameters) {
		this.parameters = parameters;
	}
	
	
}

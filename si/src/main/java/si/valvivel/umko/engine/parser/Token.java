/*
 * Classifies one whitespace-separated piece of expression text into a TokenType by its shape and
 * tracks a running character offset. Parser creates the tokens, then may retype openers to
 * QUERY_OPENER or RULE_OPENER and join STRING pieces through setName.
 */
package si.valvivel.umko.engine.parser;

/**
 * Class used to describe String token in ex. Knowledge file.
 */
public class Token
{
	public enum TokenType
	{
		VARIABLE,
		CONCEPT,
		NUMBER,
		STRING,
		CLOSER,
		RULE_OPENER,
		STATEMENT_OPENER,
		QUERY_OPENER,
		RULE_IMPLICATION //r->
	}
	
	private String name;
	private int index;
	private TokenType type;
	
	/**
	 * 
	 * @param _type
	 */
	public Token(TokenType _type){
		type = _type;
	}
	
	/**
	 * Checks run in order: parentheses, a '?' prefix for variables, a quote at either end for
	 * strings (quotes removed), arrows, numbers, and otherwise a concept.
	 */
	public Token(String _stringToken){
		name = _stringToken;
		// index starts at 0, so here it equals the name length, e.g. 3 for "abc".
		index += name.length();
		if (name.equals("(")){
			type = TokenType.STATEMENT_OPENER;
		}
		else if (name.equals(")")){
			type = TokenType.CLOSER;
		}
		else if(name.startsWith("?")){
			type = TokenType.VARIABLE;
		}
		else if(name.startsWith("\"") || name.endsWith("\"")){
			type = TokenType.STRING;
			name = name.replace("\"", "");
		}
		else if(name.equals("->") || name.equals("=>") || name.equals("<-") || name.equals("<=")){
			type = TokenType.RULE_IMPLICATION;
		}
		else if(isNumeric(name)){
			type = TokenType.NUMBER;
		}
		else{
			type = TokenType.CONCEPT;
		}
	}
	
	public Token(String _stringToken, int lengthIndexBeforeToken){
		this(_stringToken);
		// The earlier offset is added on, so "abc" after offset 5 gets index 8.
		index += lengthIndexBeforeToken;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public TokenType getType()
	{
		return type;
	}

	public void setType(TokenType type)
	{
		this.type = type;
	}
	
	@Override
	public String toString(){
		return name;
	}
	
	/**
	 * Anything Double.parseDouble accepts counts as a number, e.g. "1e3" or "NaN".
	 */
	private static boolean isNumeric(String str){
		try {
			Double.parseDouble(str);
		} catch(NumberFormatException nfe) {
			return false;
		}
		return true;
	}
}

package si.valvivel.umko.engine.parser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import si.valvivel.umko.engine.types.CompositeExpression;
import si.valvivel.umko.engine.types.Concept;
import si.valvivel.umko.engine.types.Expression;
import si.valvivel.umko.engine.types.Query;
import si.valvivel.umko.engine.types.Rule;
import si.valvivel.umko.engine.types.Statement;
import si.valvivel.umko.engine.types.UmkoNumber;
import si.valvivel.umko.engine.types.UmkoString;
import si.valvivel.umko.engine.types.Variable;

public class Parser
{
	
	public Expression parseExpression(String _parameters) throws ParseException
	{
		ArrayList<Token> tokens = tokenize(_parameters);
		return parenthesize(tokens);
	}
	
	/**
	 * Splits string _parameters into Tokens.
	 * @param _parameters
	 * @return
	 * @throws ParseException 
	 */
	private ArrayList<Token> tokenize(String _parameters) throws ParseException
	{
		//Parse the string
		ArrayList<Token> tokens = new ArrayList<Token>();
		// Parentheses and quotes are padded so that splitting on whitespace isolates them: "(a
		// ?x)" becomes "(", "a", "?x", ")". The trim stops split from producing a leading empty
		// token.
		_parameters = _parameters.replace("(", " ( ");
		_parameters = _parameters.replace(")", " ) ");
		_parameters = _parameters.replace("\"", " \" ");
		_parameters = _parameters.trim();
		String[] stringTokens = _parameters.split("[\\s]+");
		boolean stringMode = false;
		int parenthesis_counter = 0 ;
		int quotes_counter = 0;
		// This is the running sum of token lengths, without the spaces between tokens. It is used
		// as the offset in a ParseException.
		int parsingOffset = 0; //variable defines offset of each token in string of parsed tokens (use to provide potential error handling)
		
		Stack<Token> stack = new Stack<Token>();
		
		for (String stringToken:stringTokens)
		{
			Token t = new Token(stringToken, parsingOffset);
			parsingOffset = t.getIndex();
			
			// Inside quotes, each token is appended to the opening-quote token's name with a
			// trailing space, and the closing quote strips that space. For "hello world" the name
			// grows "hello ", then "hello world ", then "hello world". Runs of whitespace inside a
			// string become single spaces.
			if(stringMode){
				if(t.getType().equals(Token.TokenType.STRING)){
					Token tokenString = tokens.get(tokens.size()-1);
					String stringval = tokenString.getName();
					stringval += t.getName();
					tokenString.setName(stringval.substring(0, stringval.length()-1));
					stringMode = false;
					quotes_counter--;
				}
				else{
					Token tokenString = tokens.get(tokens.size()-1);
					String stringval = tokenString.getName();			
					stringval += t.getName();
					stringval += " ";
					tokenString.setName(stringval);
					parsingOffset += 1;
				}
			}
			else{
				// Every opener starts as a statement. The same Token object is also in the list,
				// so retyping it on the stack later changes the token in the result.
				if(t.getType().equals(Token.TokenType.STATEMENT_OPENER))
				{
					parenthesis_counter++;
					stack.push(t);
				}
				else if(t.getType().equals(Token.TokenType.CLOSER)){
					parenthesis_counter--;
					// Too many closers are reported by the counter check below, not by an
					// empty-stack error.
					if (!stack.isEmpty())
						stack.pop();
					t.setType(Token.TokenType.CLOSER);
				}
				else if (t.getType().equals(Token.TokenType.VARIABLE))
				{
					// A variable turns every still-open statement opener, including enclosing
					// ones, into a query opener.
					for(int j = 0; j < stack.size(); j++){
						Token tokenOnStack = stack.get(j);
						if(tokenOnStack.getType().equals(Token.TokenType.STATEMENT_OPENER)){
							stack.get(j).setType(Token.TokenType.QUERY_OPENER);
						}
					}
				}
				else if(t.getType().equals(Token.TokenType.RULE_IMPLICATION)){
					// An implication turns every open opener into a rule opener. In "((a ?x) -> (b
					// ?x))" only the outer "(" is open at "->".
					for(int j = 0; j < stack.size(); j++){
						stack.get(j).setType(Token.TokenType.RULE_OPENER);
					}
				}
				else if(t.getType().equals(Token.TokenType.STRING)){ //turn on String mode - TODO: error handlning
					stringMode = true;
					quotes_counter++;
					tokens.add(t);
					// The opening quote skips the closer check and is stored as the token that
					// collects the string.
					continue;
				}
				
				if (parenthesis_counter < 0)
				{
					throw new ParseException("Preveliko število zaklepajev", parsingOffset);					
				}
				
				tokens.add(t);
			}	
		}
		// These checks run only after all tokens are read, so they report offset 0.
		if (parenthesis_counter > 0 ){
			throw new ParseException("Preveliko število oklepajev", 0);					
		}
		
		if(quotes_counter > 0){
			throw new ParseException("Pozabili ste zapreti String (preveč \")", 0);
		}
				
		return tokens;
	}
	
	/**
	 * Create the object from one token
	 * @param token
	 * @return
	 */
	private Expression objectivize(Token token) 
	{		
		if(token.getType().equals(Token.TokenType.STRING)){
			return new UmkoString(token.getName());
		}
		if(token.getType().equals(Token.TokenType.NUMBER)){
			return new UmkoNumber(token.getName());
		}
		else if(token.getType().equals(Token.TokenType.VARIABLE)){
			return new Variable(token.getName());
		}
		else{
			// Any type not listed above becomes a Concept.
			return new Concept(token.getName());
		}
		
	}
	
	/**
	 * Make an Expression of tokens, (but without their parrent)
	 * @param tokens
	 * @return
	 */
	private Expression parenthesize(List<Token> tokens) throws ParseException{
		Iterator<Token> iterator = tokens.iterator();
		// The first token decides the kind of the top expression.
		Token token = iterator.next();
		
		if(token.getType().equals(Token.TokenType.STATEMENT_OPENER))
		{
			return parenthesize(iterator, new Statement());
		}
		
		else if(token.getType().equals(Token.TokenType.QUERY_OPENER))
		{
			return parenthesize(iterator, new Query());
			
		}
		else if(token.getType().equals(Token.TokenType.RULE_OPENER))
		{
			return parenthesize(iterator, new Rule());
		}
		else // a single token is a concept
		{
			// A lone token always becomes a Concept, even "?x", a number or a string, because
			// objectivize is not used here.
			if(tokens.size()==1){
				return new Concept(token.getName());
			}
			else
				throw new ParseException("It should be a concept or a list", 0);
				
		}

	}
	
	/**
	 * Recursively goes through list of tokens and parses them into a list.
	 * @param _iterator
	 * @param _expression
	 * @return
	 * @throws ParseException 
	 */
	private Expression parenthesize(Iterator<Token> _iterator, CompositeExpression _expression) throws ParseException
	{
		// All recursive calls share one iterator. A nested call consumes tokens up to its own
		// closer, then the caller continues the enclosing expression.
		while(_iterator.hasNext())
		{
			Token token = _iterator.next();
			if(token.getType().equals(Token.TokenType.STATEMENT_OPENER))
			{
				_expression.addExpression(parenthesize(_iterator, new Statement())); 
				return parenthesize(_iterator, _expression);	//After statement is closed call again so we are in previous statement
			}
			else if(token.getType().equals(Token.TokenType.QUERY_OPENER))
			{
				_expression.addExpression(parenthesize(_iterator, new Query())); 
				return parenthesize(_iterator, _expression);	//After list is closed call again so we are in previous statement
				
			}
			else if(token.getType().equals(Token.TokenType.RULE_IMPLICATION))
			{
				// The token after the arrow is taken to be the consequent's "(". Skipping it means
				// the consequent is always built as a Query.
				_iterator.next(); //skip the token following the implication
				// "<-" and "<=" mark the rule as backward; "->" and "=>" leave the direction as
				// Rule sets it. The cast requires the arrow to sit directly inside a rule.
				if(token.getName().contains("<"))
				{
					//TODO CHECK if _expression is body
					((Rule) _expression).setDirection(Rule.RuleDirection.BACKWARD);
				}
				((Rule) _expression).addImplication((Query)parenthesize(_iterator, new Query())); //Query is enveloped in ()
				return parenthesize(_iterator, _expression);	//After list is closed call again so we are in previous statement
				
			}
			else if(token.getType().equals(Token.TokenType.RULE_OPENER))
			{
				// A rule opener here starts a fresh Rule that replaces the current expression and
				// everything it has collected.
				return parenthesize(_iterator, new Rule());
			}
			
			else if(token.getType().equals(Token.TokenType.CLOSER)) 
			{
				return _expression;		//closing parenthesis ends the current expression
				
			}
			else{
				_expression.addExpression(objectivize(token));
			}
		}
		
		return _expression;
	}

	/**
	 * Method to Parse one query (top expression is query even if it is not written
	 * in required form ((query))
	 * @param _query
	 * @return
	 * @throws ParseException 
	 */
	public static Query parseQuery(String _query) throws ParseException {
		// The cast throws ClassCastException when the text parses to another kind, for example a
		// lone token, which parses to a Concept.
		return (Query) new Parser().parseExpression(_query); 
	}
	
	/**
	 * Method to Parse one statement
	 * @param _statement
	 * @return
	 * @throws ParseException 
	 */
	public static Statement parseStatement(String _statement) throws ParseException {
		return (Statement) new Parser().parseExpression(_statement); 
	}
	
	/**
	 * Method to Parse one rule (top expression is rule even if it is not written
	 * in required form ((query))
	 * @param _query
	 * @return
	 * @throws ParseException 
	 */
	public static Rule parseRule(String _query) throws ParseException {
		return (Rule) new Parser().parseExpression(_query); 
	}
	
	
}

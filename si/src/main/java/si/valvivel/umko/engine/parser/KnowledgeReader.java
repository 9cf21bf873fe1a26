/*
 * Reads a UTF-8 text knowledge source line by line, splits each line on commas and sorts each
 * token by its shape into rules, statements or concepts parsed by Parser. Only after the whole
 * stream has been read are the collected items added to the bound KB: concepts first, then
 * statements, then rules. A failure while reading is rethrown as a ParseException carrying the
 * line number.
 */
package si.valvivel.umko.engine.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.LinkedHashSet;

import si.valvivel.umko.engine.kb.UmkoKB;
import si.valvivel.umko.engine.types.Concept;
import si.valvivel.umko.engine.types.Rule;
import si.valvivel.umko.engine.types.Statement;

/**
 * Class for reading knowledge from a file.
 */
public class KnowledgeReader
{

	private UmkoKB kb;

	/**
	 * Create instance of KnowledgeReader and bind it to existing knowledge base.
	 * @param _kb
	 */
	public KnowledgeReader(UmkoKB _kb)
	{
		kb = _kb;
	}

	/**
	 * Reads knowledge from a file
	 * @param _file
	 * @throws Exception
	 */
	public void readKnowledgeFile(File _file) throws Exception
	{
		readKnowledgeFile(new FileInputStream(_file));
	}

	/**
	 * Reads knowledge from an InputStream
	 * @param _stream
	 * @throws Exception
	 */
	public void readKnowledgeFile(InputStream _stream) throws Exception
	{

		LinkedHashSet<Concept> concepts = new LinkedHashSet<Concept>();

		LinkedHashSet<Statement> statements = new LinkedHashSet<Statement>();

		LinkedHashSet<Rule> rules = new LinkedHashSet<Rule>();
		String line;


		// Input is always decoded as UTF-8, whatever the platform default charset is.
		BufferedReader reader = new BufferedReader(new InputStreamReader(_stream, "UTF-8"));
		int lineNum = 0;
		Parser parser = new Parser();

		try
		{
			while ((line = reader.readLine()) != null)
			{
				lineNum ++;

				// fix the ByteOrderMark at the beginning of input
				if (line.length() > 0 && line.charAt(0) == '\uFEFF')
					line = line.substring(1);

				// A ';' starts a comment, so a whole comment line is skipped and any text from the
				// first ';' on is dropped.
				if (line.startsWith(";"))
				{
					continue;
				}
				if (line.contains(";"))
				{
					line = line.substring(0, line.indexOf(";"));
				}
				String[] tokens = new String[0];
				// Blank lines must give no tokens, because splitting an empty string on ',' would
				// yield one empty token to parse.
				if (!line.trim().isEmpty())
				{
					tokens = line.split(",");
				}
				for (String token : tokens)
				{
					token = token.trim();

					// Any arrow makes the token a rule, else a space makes it a statement such as
					// "(a b)", else it is a bare concept; each cast assumes Parser returns the
					// matching type.
					if (token.contains("<-") || token.contains("->") || token.contains("<=") || token.contains("=>"))
						rules.add((Rule) parser.parseExpression(token));
					else if (token.contains(" "))
						statements.add((Statement) parser.parseExpression(token));
					else
						concepts.add((Concept) parser.parseExpression(token));
				}
			}
		}
		catch (Exception ex)
		{
			throw new ParseException("Line " + lineNum + ": " + ex.getMessage(), lineNum);
		}
		finally
		{
			reader.close();
		}

		// Adding waits until every line has parsed, so a parse error adds nothing to the KB; the
		// sets drop duplicates and keep file order.
		for (Concept c : concepts)
			kb.addConcept(c);

		for (Statement c : statements)
			kb.addAssertionSilently(c);

		for (Rule c : rules)
		{
			kb.addRule(c);
		}
	}

}

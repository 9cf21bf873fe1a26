package cc.component.utils;

import java.util.ArrayList;
import java.util.Arrays;

import si.valvivel.umko.engine.Umko;

/**
 * Asks Umko through its console commands and reads its replies.
 */
public class UmkoUtils {

	/**
	 * The trimmed lines of Umko's reply to "answer _query": line 0 is the header of variable
	 * names, or "true" or "nothing found", and each line after it is one row of values.
	 */
	public static ArrayList<String> query(Umko umko, String _query) {
		ArrayList<String> lines = new ArrayList<String>();
		for (String line : umko.executeCommand("answer " + _query).split("\n"))
			lines.add(line.trim());
		return lines;
	}

	/**
	 * The lines of the reply from index _from on; 1 gives the rows.
	 */
	public static ArrayList<String> query(Umko umko, String _query, int _from) {
		ArrayList<String> lines = query(umko, _query);
		return new ArrayList<String>(lines.subList(_from, lines.size()));
	}

	/**
	 * The value of _variable in each row of the reply.
	 */
	public static ArrayList<String> query(Umko umko, String _query, String _variable) {
		ArrayList<String> lines = query(umko, _query);
		ArrayList<String> values = new ArrayList<String>();
		int column = Arrays.asList(lines.get(0).split("\t")).indexOf(_variable);
		if (column < 0)
			return values;
		for (String row : lines.subList(1, lines.size()))
			values.add(row.split("\t")[column]);
		return values;
	}

	/**
	 * The words of _text with their first letters in upper case, without spaces or punctuation:
	 * "Micheal Keaton" gives "MichealKeaton".
	 */
	public static String toCamelCase(String _text) {
		String camelCase = "";
		for (String word : _text.split("[^\\p{L}\\p{N}]+"))
			if (!word.isEmpty())
				camelCase += Character.toUpperCase(word.charAt(0)) + word.substring(1);
		return camelCase;
	}
}

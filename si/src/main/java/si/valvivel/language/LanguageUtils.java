/*
 * Splits text on whitespace into words with non-word characters removed.
 */
package si.valvivel.language;

import java.util.ArrayList;

public class LanguageUtils {
	
	public static ArrayList<String> extractWords(String text){
		ArrayList<String> words = new ArrayList<String>();
		text = text.replaceAll("[!?,]", "");
		for(String word:text.split("\\s+")){
			// A token made only of symbols stays in the list as an empty string.
			word = word.replaceAll("[^\\w]", "");
			words.add(word);
		}
		return words;
	}
	
}

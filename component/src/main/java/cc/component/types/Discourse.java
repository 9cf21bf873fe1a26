package cc.component.types;

import java.util.ArrayList;

/**
 * The questions for a user, as sentences, with the knowledge collected so far.
 */
public class Discourse {

	private Concept user;
	private ArrayList<Sentence> sentences;
	private String newKnowledge;

	public Discourse(Concept _user, ArrayList<Sentence> _sentences, String _newKnowledge) {
		user = _user;
		sentences = _sentences;
		newKnowledge = _newKnowledge;
	}

	public ArrayList<Sentence> getSentences() {
		return sentences;
	}
}

/*
 * Holds one question of a discourse: the UmkoL sentence is fixed at construction, while the
 * question concept, its natural-language text and the suggested answer concepts are filled in
 * later through setters.
 */
package cc.component.types;

import java.util.ArrayList;

/**
 * One question: its UmkoL sentence, its concept, its natural-language text and the suggested
 * answers.
 */
public class Sentence {

	private String umkoL;
	private Concept questionConcept;
	private String nlRepresentation;
	private ArrayList<Concept> answerSuggestions;

	/**
	 * The other three fields stay null until set, so a getter called first returns null.
	 */
	public Sentence(String _umkoL) {
		umkoL = _umkoL;
	}

	public Concept getQuestionConcept() {
		return questionConcept;
	}

	public void setQuestionConcept(Concept questionConcept) {
		this.questionConcept = questionConcept;
	}

	public String getNlRepresentation() {
		return nlRepresentation;
	}

	public void setNlRepresentation(String nlRepresentation) {
		this.nlRepresentation = nlRepresentation;
	}

	public ArrayList<Concept> getAnswerSuggestions() {
		return answerSuggestions;
	}

	public void setAnswerSuggestions(ArrayList<Concept> answerSuggestions) {
		this.answerSuggestions = answerSuggestions;
	}
}

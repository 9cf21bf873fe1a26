package cc.component;

import cc.component.exceptions.ReasoningEngineAccessException;
import cc.component.types.CCUser;
import cc.component.types.Concept;
import cc.component.types.Discourse;
import cc.component.types.Feedback;
import cc.component.types.Sentence;
import cc.component.utils.UmkoUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;

import si.valvivel.umko.engine.Umko;
import si.valvivel.umko.engine.kb.exceptions.UnknownConceptException;
import si.valvivel.umko.engine.types.Statement;

/**
 * {@link UmkoConversationalComponent} is a Umko-based implementation of the
 * conversation component for collecting the personal profiles from CC users.
 *
 */
public class UmkoConversationalComponent implements ConversationalComponent {

	public enum ConversationMethod {
		ANSWER, EDIT, PROFILE
	}

	public Umko umko;
	private static Concept ccUser;
	public String newKnowledge = "";
	public InputStream personalOnt;
	// an answer that is one name, not a text that the parser would split into several items
	private static final String ONE_NAME = "[^\\s()\"?]+";

	/**
	 * Initializes Umko KB
	 * 
	 * @param user
	 *            CC user for which we want to initialize the KB
	 */
	public UmkoConversationalComponent(CCUser user) {
		umko = new Umko();
		InputStream stream = this.getClass().getClassLoader()
				.getResourceAsStream("ontology.k");
		try {
			umko.loadKnowledge(stream);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		initializeForUser(user);
	}

	/**
	 * Initializes Umko KB
	 * 
	 * @param user
	 *            CC user for which we want to initialize the KB
	 * @param _personalOnt
	 *            Personal ontology
	 */
	public UmkoConversationalComponent(CCUser user, InputStream _personalOnt) {
		umko = new Umko();
		personalOnt = _personalOnt;
		InputStream stream = this.getClass().getClassLoader()
				.getResourceAsStream("ontology.k");
		try {
			umko.loadKnowledge(stream);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		initializeForUser(user);
	}

	/**
	 * Initializes Umko KB
	 * 
	 * @param user
	 *            CC user for which we want to initialize the KB
	 * @param _personalOnt
	 *            Personal ontology
	 * @param feedback
	 *            Given feedback
	 * @param Cmethod
	 *            Type of feedback
	 */
	public UmkoConversationalComponent(CCUser user, InputStream _personalOnt,
			Feedback feedback, ConversationMethod Cmethod) {
		umko = new Umko();
		personalOnt = _personalOnt;
		InputStream stream = this.getClass().getClassLoader()
				.getResourceAsStream("ontology.k");
		try {
			umko.loadKnowledge(stream);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		initializeForUser(user);

		switch (Cmethod) {
		case ANSWER:
			assertAnswer(feedback);
			break;
		case EDIT:
			changeAnswer(feedback);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the questions that are of interest for the CC user, i.e. all
	 * (ccInterestedIn ?CCQuestion ?UmkoLSentence) pairs in the KB.
	 * 
	 * @param _user
	 *            CC user
	 * @return interest Sentences of the user
	 */
	private ArrayList<Sentence> getInterestSentences(Concept _user) {
		ArrayList<Sentence> sentences = new ArrayList<Sentence>();

		ArrayList<String> CCQuestion = UmkoUtils.query(umko,
				"(ccInterestedIn ?CCQuestion ?UmkoLSentence)", "?CCQuestion");
		ArrayList<String> UmkoLSentence = UmkoUtils.query(umko,
				"(ccInterestedIn ?CCQuestion ?UmkoLSentence)",
				"?UmkoLSentence");

		for (int i = 0; i < CCQuestion.size(); i++) {
			Sentence s = new Sentence(UmkoLSentence.get(i));
			s.setQuestionConcept(new Concept(CCQuestion.get(i)));
			sentences.add(s);
		}

		return sentences;
	}

	/**
	 * 
	 * Returns the complete discourse for an user with CCQuestions and all
	 * additional information about suggestions and natural language
	 * representations. A Discourse is composed of interest {@link Sentence}
	 * s, and each sentence of an answer in the form of UmkoL.
	 * 
	 */
	@Override
	public Discourse getDiscourseForConcept(Concept _user) {
		ArrayList<Sentence> interests = getInterestSentences(_user);
		Discourse discourse = new Discourse(_user, interests, newKnowledge);
		SetNLToSentences(interests);
		SetAnswerOptionsToSent(interests);

		return discourse;
	}

	/**
	 * Sets all posssible options from the command *feedbackSuggestion*.
	 * 
	 * @param interests
	 *            interests of the user
	 * @return possible answers of the last sentence
	 */
	private ArrayList<Concept> SetAnswerOptionsToSent(ArrayList<Sentence> interests) {
		ArrayList<Concept> answers = null;
		for (Sentence sentence : interests) {
			answers = new ArrayList<Concept>();
			Concept questionConcept = sentence.getQuestionConcept();
			ArrayList<String> feedbackSuggestions = UmkoUtils.query(umko,
					"(feedbackSuggestion " + questionConcept.toString()
							+ " ?SUGGESTION)", 1);
			for (Iterator<String> it = feedbackSuggestions.iterator(); it
					.hasNext();) {
				Concept concept = new Concept(it.next());
				try {
					concept.setNLName(UmkoUtils.query(
							umko,
							"(nameString "
									+ concept.toString() + " ?X)").get(1));
				} catch (IndexOutOfBoundsException ex) {
					concept.setNLName(concept.toString());
				}
				answers.add(concept);
			}
			sentence.setAnswerSuggestions(answers);
		}
		return answers;
	}

	/**
	 * Sets the natural language representation of a sentence in the
	 * interrogative format (variable mood).
	 * 
	 * @param interests
	 *            interests of the user
	 * @return NL sentences that are build from the interest
	 */
	private ArrayList<String> SetNLToSentences(ArrayList<Sentence> interests) {
		ArrayList<String> nlSentences = new ArrayList<String>();
		for (Sentence sentence : interests) {
			String mood = "Interrogative";
			Concept questionConcept = sentence.getQuestionConcept();
			ArrayList<String> nlSent = UmkoUtils.query(umko, "(nlRepresentation "
					+ questionConcept.toString() + " " + mood + " ?NL)", "?NL");
			if (nlSent.size() >= 1) {
				nlSentences.add(nlSent.get(0));
				sentence.setNlRepresentation(nlSent.get(0));
			}
		}
		return nlSentences;
	}

	/**
	 * Enters the textual answer as a new assertion in the Umko KB. The UmkoL
	 * sentence of the question is filled with the answer and asserted. If the
	 * answer is not a known concept, a new concept is created from the answer
	 * in camel case, named with a *nameString* assertion, and the sentence is
	 * asserted with the new concept.
	 * 
	 * @param feedback
	 *            given feedback
	 * @return sent - a full assertion that is asserted as a result of
	 *         "assert" conversation method
	 */
	public String assertAnswer(Feedback feedback) {
		String question = UmkoUtils.query(umko,
				"(questionUmkoL " + feedback.getQuestionID() + " ?X)", 1).get(
				0).replaceAll("\"\\( ", "\\(").replaceAll(" \\)\"", "\\)"); // UmkoL sentence
		String answer = feedback.getAnswer(); // user answer
		// "(CCFavoriteActorFilm CC_user ?X)" => "(CCFavoriteActorFilm CC_user MichealKeaton)"
		String sent = question.replaceAll("\\?X", Matcher.quoteReplacement(answer));
		try {
			// only an answer that is one name can be a known concept
			if (!answer.matches(ONE_NAME))
				throw new UnknownConceptException(new Concept(answer));
			// adding an assertion
			umko.addAssertion(new Statement(sent));

			// add statement to newKnowledge (store the new knowledge)
			newKnowledge += "add assertion " + sent + "\n";

		} catch (UnknownConceptException ex) {
			// adding a new concept named "MichealKeaton" if "MichealKeaton" is
			// not found in the KB
			try {
				// converting text to camel case (writing words without spaces
				// or punctuation)
				Concept newConcept = new Concept(UmkoUtils.toCamelCase(answer));
				newConcept.setNLName(answer.replace('"', '\'')); // a string in UmkoL holds no double quote
				// creates a new concept
				umko.executeCommand("add concept " + newConcept.toString());
				// store the new knowledge
				newKnowledge += "add concept " + newConcept + "\n";

				// umko way how to name an concept - (nameString
				// MichealKeaton "Micheal Keaton")
				umko.addAssertion(new Statement("(nameString "
						+ newConcept.toString() + " \"" + newConcept.getNLName() + "\")"));
				// store the new knowledge
				newKnowledge += "add assertion (nameString "
						+ newConcept.toString() + " \"" + newConcept.getNLName() + "\")"
						+ "\n";

				// again, handle the assertion with the same procedure as
				// before, just now the corresponding concept name is found in
				// ontology
				sent = question.replaceAll("\\?X", newConcept.toString());
				umko.addAssertion(new Statement(sent));
				// store the new knowledge
				newKnowledge += "add assertion " + sent + "\n";

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			// generic error
			e.printStackTrace();
		}

		return sent;
	}

	/**
	 * Updates an existing assertion concerning the given feedback. The
	 * previous answer is looked up in the KB, its assertion is deleted and the
	 * sentence filled with the new answer is asserted. If the new answer is
	 * not a known concept, a new concept is created from the answer in camel
	 * case, named with a *nameString* assertion, and the sentence is asserted
	 * with the new concept.
	 * 
	 *  @param feedback
	 * 			given feedback
	 *  @return newSent - a full assertion that is asserted as a result of "edit" conversation method
	 */
	public String changeAnswer(Feedback feedback) { 
		// UmkoL sentence
		// e.g. "\"( ccFavoriteActorFilm ?X )\"" => "(ccFavoriteActorFilm ?X)" after replace 
		String sent = UmkoUtils.query(umko,
				"(questionUmkoL " + feedback.getQuestionID() + " ?X)", 1)
				.get(0).replaceAll("\"\\( ", "\\(").replaceAll(" \\)\"", "\\)");
		String answer = feedback.getAnswer(); // new user answer
		String newSent = sent.replaceAll("\\?X", Matcher.quoteReplacement(answer));
		try {
			ArrayList<String> oldInputs = UmkoUtils.query(umko, sent, 1);
			if (!oldInputs.isEmpty()) { // a first answer has nothing to delete
				// (ccFavoriteActorFilm CC_user TimBurton)
				String oldSent = sent.replaceAll("\\?X", oldInputs.get(0));
				umko.deleteAssertion(new Statement(oldSent));
				// store the new knowledge
				newKnowledge += "delete assertion " + oldSent + "\n";
			}

			if (!answer.matches(ONE_NAME))
				throw new UnknownConceptException(new Concept(answer));
			umko.addAssertion(new Statement(newSent));
			// store the new knowledge
			newKnowledge += "add assertion " + newSent + "\n";

		} catch (UnknownConceptException ex) {
			// adding a new concept named "TimBurton" if "TimBurton" is
			// not found in thr KB
			try {
				Concept newConcept = new Concept(UmkoUtils.toCamelCase(answer));
				newConcept.setNLName(answer.replace('"', '\'')); // a string in UmkoL holds no double quote
				umko.executeCommand("add concept " + newConcept.toString()); // (add
																				// concept
																				// TimBurton)
				// store the new knowledge
				newKnowledge += "add concept " + newConcept + "\n";

				umko.addAssertion(new Statement("(nameString "
						+ newConcept.toString() + " \"" + newConcept.getNLName() + "\")"));
				// store the new knowledge
				newKnowledge += "add assertion (nameString "
						+ newConcept.toString() + " \"" + newConcept.getNLName() + "\")"
						+ "\n";

				newSent = sent.replaceAll("\\?X", newConcept.toString());
				umko.addAssertion(new Statement(newSent));
				// store the new knowledge
				newKnowledge += "add assertion " + newSent + "\n";

			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// generic error
			e.printStackTrace();
		}
		return newSent;
	}

	public static void main(String[] args) {

		System.out.println("Loading knowledge ...");

		UmkoConversationalComponent testC = new UmkoConversationalComponent(
				new CCUser(4L));

		System.out.println("Obtaining questions ...");
		Discourse d = testC.getDiscourseForConcept(ccUser);
		for (Sentence s : d.getSentences()) {
			System.out.println(s.getNlRepresentation());
			for (Concept sugg : s.getAnswerSuggestions()) {
				System.out.println("\t" + sugg.getNLName());
			}
		}
	}

	@Override
	public boolean initializeForUser(CCUser user) {
		ccUser = user.getUserConcept();

		try (BufferedReader br = new BufferedReader(new InputStreamReader(
					personalOnt))) {
			String line = br.readLine();

			while (line != null) {
				umko.executeCommand(line);
				line = br.readLine();
			}

			return true;

		} catch (FileNotFoundException e) {
			try {
				umko.executeCommand("add concept " + ccUser.toString());
				// store the new knowledge
				newKnowledge += "add concept " + ccUser.toString() + "\n";

				umko.addAssertion(new Statement("(CCUser "
						+ ccUser.toString() + ")"));
				// store the new knowledge
				newKnowledge += "add assertion (CCUser "
						+ ccUser.toString() + ")" + "\n";

			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				// generic error
				e1.printStackTrace();
			}
		} catch (NullPointerException e) {
			try {
				umko.executeCommand("add concept " + ccUser.toString());
				// store the new knowledge
				newKnowledge += "add concept " + ccUser.toString() + "\n";

				umko.addAssertion(new Statement("(CCUser "
						+ ccUser.toString() + ")"));
				// store the new knowledge
				newKnowledge += "add assertion (CCUser "
						+ ccUser.toString() + ")" + "\n";

			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				// generic error
				e1.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void createNewUser(CCUser user) throws ReasoningEngineAccessException {
		Concept userConcept = user.getUserConcept();
		try {
			umko.executeCommand("add concept " + userConcept.toString());
			// store the new knowledge
			newKnowledge += "add concept " + userConcept.toString() + "\n";

			umko.addAssertion(new Statement("(CCUser " + userConcept.toString() + ")"));
			// store the new knowledge
			newKnowledge += "add assertion (CCUser " + userConcept.toString() + ")" + "\n";
		} catch (Exception e) {
			throw new ReasoningEngineAccessException(e);
		}
	}

}

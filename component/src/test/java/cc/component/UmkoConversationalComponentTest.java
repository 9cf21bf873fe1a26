/*
 * Drives UmkoConversationalComponent end to end: the printed demo, the questions of a discourse,
 * registering users, and asserting and editing answers. Several tests read the package-visible
 * fields umko and newKnowledge directly; newKnowledge is a log of console commands, and a new
 * component given it as an input stream replays the recorded changes.
 */
package cc.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.junit.Test;

import cc.component.UmkoConversationalComponent.ConversationMethod;
import cc.component.exceptions.ReasoningEngineAccessException;
import cc.component.types.CCUser;
import cc.component.types.Concept;
import cc.component.types.Feedback;
import cc.component.types.Sentence;
import si.valvivel.umko.engine.Umko;
import si.valvivel.umko.engine.types.Statement;

public class UmkoConversationalComponentTest {

	private static final Concept FILM = new Concept("QFavoriteFilm");
	private static final Concept ACTOR = new Concept("QFavoriteActor");

	/**
	 * True when the statement is among all assertions of the component's engine, found by
	 * Statement equality.
	 */
	private static boolean holds(UmkoConversationalComponent c, String statement) throws Exception {
		return c.umko.getAllAssertions().contains(new Statement(statement));
	}

	@Test
	public void mainPrintsEachQuestionWithItsSuggestionsByName() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			UmkoConversationalComponent.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text, text.contains("\"Which film do you like most?\"\n"));
		// Suggestions are printed by name, one per tab-indented line; a multi-word name keeps its
		// quotes, while a one-word name such as Alien appears bare.
		assertTrue(text, text.contains("\n\t\"The Matrix\"\n"));
		assertTrue(text, text.contains("\n\tAlien\n"));
		assertTrue(text, text.contains("\"Who is your favourite actor?\"\n"));
	}

	@Test
	public void discourseHoldsQuestionsTextsAndSuggestions() {
		UmkoConversationalComponent c = new UmkoConversationalComponent(new CCUser(4L));
		// A second CCUser with the same id gives the same concept User4.
		ArrayList<Sentence> sentences = c.getDiscourseForConcept(new CCUser(4L).getUserConcept()).getSentences();
		assertEquals(2, sentences.size());
		for (Sentence s : sentences) {
			if (!s.getQuestionConcept().equals(ACTOR))
				continue;
			assertEquals("\"Who is your favourite actor?\"", s.getNlRepresentation());
			assertEquals(2, s.getAnswerSuggestions().size());
			for (Concept suggestion : s.getAnswerSuggestions())
				assertTrue(suggestion.getNLName(), suggestion.getNLName().matches("\"(Micheal Keaton|Tim Robbins)\""));
			return;
		}
		throw new AssertionError("no question QFavoriteActor");
	}

	@Test
	public void newUserIsRegisteredAndRecorded() throws Exception {
		UmkoConversationalComponent c = new UmkoConversationalComponent(new CCUser(4L));
		assertTrue(holds(c, "(CCUser User4)"));
		c.createNewUser(new CCUser(5L));
		assertTrue(holds(c, "(CCUser User5)"));
		// Each change is logged as a console command line: the constructor's user first, then the
		// new one.
		assertEquals("add concept User4\nadd assertion (CCUser User4)\nadd concept User5\nadd assertion (CCUser User5)\n",
				c.newKnowledge);
	}

	@Test(expected = ReasoningEngineAccessException.class)
	public void newUserFailsWithoutTheOntology() throws Exception {
		UmkoConversationalComponent c = new UmkoConversationalComponent(new CCUser(4L));
		// A bare engine lacks the component's knowledge, so asserting the new user fails inside
		// the engine and must surface as ReasoningEngineAccessException.
		c.umko = new Umko();
		c.createNewUser(new CCUser(5L));
	}

	@Test
	public void answerAssertsAKnownOrANewConcept() throws Exception {
		UmkoConversationalComponent c = new UmkoConversationalComponent(new CCUser(4L));
		c.newKnowledge = "";
		assertEquals("(ccFavoriteFilm Alien)", c.assertAnswer(new Feedback(FILM, FILM, "Alien")));
		// Alien is already a concept, so only its assertion is logged; Michael Douglas is not, so
		// MichaelDouglas is added with a nameString of the typed text first.
		assertEquals("(ccFavoriteActor MichaelDouglas)", c.assertAnswer(new Feedback(ACTOR, ACTOR, "Michael Douglas")));
		assertTrue(holds(c, "(ccFavoriteFilm Alien)"));
		assertTrue(holds(c, "(ccFavoriteActor MichaelDouglas)"));
		assertEquals("add assertion (ccFavoriteFilm Alien)\nadd concept MichaelDouglas\n"
				+ "add assertion (nameString MichaelDouglas \"Michael Douglas\")\n"
				+ "add assertion (ccFavoriteActor MichaelDouglas)\n", c.newKnowledge);
	}

	@Test
	public void answerTextStaysOneConcept() throws Exception {
		UmkoConversationalComponent c = new UmkoConversationalComponent(new CCUser(4L));
		// The answer The "Alien" (1979) becomes the single id TheAlien1979, and its name string
		// turns the inner double quotes into single ones; the answer c becomes C.
		assertEquals("(ccFavoriteFilm TheAlien1979)", c.assertAnswer(new Feedback(FILM, FILM, "The \"Alien\" (1979)")));
		assertTrue(holds(c, "(nameString TheAlien1979 \"The 'Alien' (1979)\")"));
		assertEquals("(ccFavoriteActor C)", c.assertAnswer(new Feedback(ACTOR, ACTOR, "c")));
		assertTrue(holds(c, "(ccFavoriteActor C)"));
	}

	@Test
	public void editReplacesTheAnswerAndKnowledgeReplays() throws Exception {
		CCUser user = new CCUser(4L);
		UmkoConversationalComponent first = new UmkoConversationalComponent(user, null,
				new Feedback(FILM, FILM, "Alien"), ConversationMethod.ANSWER);
		// The second component replays the first one's log, and then the edit deletes the old film
		// and asserts the new one; its own log starts at that delete.
		UmkoConversationalComponent second = new UmkoConversationalComponent(user,
				new ByteArrayInputStream(first.newKnowledge.getBytes()), new Feedback(FILM, FILM, "Blade Runner"),
				ConversationMethod.EDIT);
		assertTrue(holds(second, "(CCUser User4)"));
		assertFalse(holds(second, "(ccFavoriteFilm Alien)"));
		assertTrue(holds(second, "(ccFavoriteFilm BladeRunner)"));
		assertEquals("delete assertion (ccFavoriteFilm Alien)\nadd concept BladeRunner\n"
				+ "add assertion (nameString BladeRunner \"Blade Runner\")\n"
				+ "add assertion (ccFavoriteFilm BladeRunner)\n", second.newKnowledge);
		// Replaying the second log alone brings back the edited answer.
		UmkoConversationalComponent third = new UmkoConversationalComponent(user,
				new ByteArrayInputStream(second.newKnowledge.getBytes()));
		assertTrue(holds(third, "(ccFavoriteFilm BladeRunner)"));
		// An edit with no earlier answer still asserts the new one.
		UmkoConversationalComponent firstEdit = new UmkoConversationalComponent(user, null,
				new Feedback(FILM, FILM, "Alien"), ConversationMethod.EDIT);
		assertTrue(holds(firstEdit, "(ccFavoriteFilm Alien)"));
	}
}

/*
 * Uses the engine as a library, with no console. Knowledge is given as text streams, and results
 * are read through assertions, rules, listeners, binding rows and one raw command.
 */
package si.valvivel.umko.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import si.galbeza.Concepts;
import si.valvivel.umko.engine.events.AssertionChangeListener;
import si.valvivel.umko.engine.kb.impl.UmkoIndexedKB;
import si.valvivel.umko.engine.parser.KnowledgeReader;
import si.valvivel.umko.engine.reasoner.BindingRow;
import si.valvivel.umko.engine.reasoner.Bindings;
import si.valvivel.umko.engine.reasoner.Reasoner;
import si.valvivel.umko.engine.reasoner.VariableBinding;
import si.valvivel.umko.engine.types.Concept;
import si.valvivel.umko.engine.types.Query;
import si.valvivel.umko.engine.types.Rule;
import si.valvivel.umko.engine.types.Statement;
import si.valvivel.umko.engine.types.Variable;

/**
 * The engine used as a library.
 */
public class EngineTest {

	private static InputStream knowledge(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void listenerHearsDerivedAssertionsOfItsPredicate() throws Exception {
		Umko umko = new Umko();
		// The first line declares concepts separated by commas; the next holds a forward rule.
		umko.loadKnowledge(knowledge("isa, canDo, Eat, Animal, Cat\n((isa ?X Animal) -> (canDo ?X Eat))"));
		final List<String> heard = new ArrayList<String>();
		// Only statements with the canDo predicate reach this listener, so the asserted isa fact
		// itself is not heard.
		umko.registerPredicateChangeListener(new Concept("canDo"), new AssertionChangeListener() {
			public void assertionAdded(Statement _s) {
				heard.add("+" + _s);
			}

			public void assertionRemoved(Statement _s) {
				heard.add("-" + _s);
			}
		});
		umko.addAssertion(new Statement("(isa Cat Animal)"));
		umko.deleteAssertion(new Statement("(isa Cat Animal)"));
		// Deleting the premise takes back the derived statement, and the listener hears both
		// changes in that order.
		assertEquals(Arrays.asList("+(canDo Cat Eat)", "-(canDo Cat Eat)"), heard);
	}

	@Test
	public void badKnowledgeLineIsNamedAndNothingIsAdded() throws Exception {
		Umko umko = new Umko();
		try {
			umko.loadKnowledge(knowledge("Cat, Dog\n; a comment\n(isa Cat"));
			fail("the bad line was read");
		} catch (ParseException e) {
			assertEquals("Line 3: Preveliko število oklepajev", e.getMessage());
			assertEquals(3, e.getErrorOffset());
		}
		// Cat from the first line is not kept, because the load failed.
		assertFalse(umko.getAllConcepts().contains(new Concept("Cat")));
	}

	@Test
	public void doubleArrowRuleIsReadAndARuleIsBuiltFromQueries() throws Exception {
		Umko umko = new Umko();
		// A => arrow is read as a forward rule; the rule built from two queries prints with ->.
		umko.loadKnowledge(knowledge("isa, canDo, Eat, Animal\n((isa ?X Animal) => (canDo ?X Eat))"));
		assertEquals(1, umko.getForwardRules().size());
		Rule rule = new Rule(new Query("(isa ?X Animal)"), new Query("(canDo ?X Eat)"));
		assertEquals("((isa ?X Animal) -> (canDo ?X Eat))", rule.toString());
	}

	@Test
	public void greaterThanComparesDecimalsAndEqualRowsMerge() throws Exception {
		// Decimal operands are compared as numbers.
		assertEquals("true", new Umko().executeCommand("answer (greaterThan 2.7 2.2)"));
		BindingRow[] rows = { new BindingRow(), new BindingRow() };
		for (BindingRow row : rows)
			row.addBinding(new VariableBinding(new Variable("?X"), new Concept("Cat")));
		Bindings bindings = new Bindings();
		bindings.addRow(rows[0]);
		// Two distinct row objects with the same binding of ?X to Cat count as one row in the
		// union.
		bindings.union(Arrays.asList(rows[1]));
		assertEquals(1, bindings.size());
	}

	@Test
	public void roadAssistConceptsRulesAndAssertionsInCode() throws Exception {
		Umko umko = new Umko();
		Concepts.addConcepts(umko);
		Concepts.addRules(umko);
		// The RoadAssist knowledge built in code has four forward rules; adding the distance
		// derives an ask holding a quoted statement.
		assertEquals(4, umko.getForwardRules().size());
		umko.addAssertion(new Statement("(distance Vehicle Road LessThan20M)"));
		assertTrue(umko.getAllAssertions().contains(new Statement("(ask \"(transmission Automatic)\")")));
		Concepts.addAssertions(umko);
		assertTrue(umko.getAllAssertions().contains(new Statement("(odgovor 1 25)")));
	}

	@Test
	public void indexedReasonerFindsBackwardRuleByItsImplication() throws Exception {
		UmkoIndexedKB kb = new UmkoIndexedKB();
		new KnowledgeReader(kb).readKnowledgeFile(knowledge(
				"parentOf, childOf, Tom, Ann, Bob\n(parentOf Tom Ann), (parentOf Bob Tom)\n"
						+ "((parentOf ?X ?Y) <- (childOf ?Y ?X))"));
		// The older Reasoner runs over an indexed KB. A <- rule concludes its right side, so
		// (parentOf Tom Ann) gives (childOf Ann Tom) and ?C is Ann. (parentOf Bob Tom) gives
		// (childOf Tom Bob), which does not match.
		Iterator<BindingRow> rows = new Reasoner().answer(kb, new Query("(childOf ?C Tom)")).getBindings().getIterator();
		assertEquals(new Concept("Ann"), rows.next().getAtomic(new Variable("?C")));
		assertFalse(rows.hasNext());
	}
}

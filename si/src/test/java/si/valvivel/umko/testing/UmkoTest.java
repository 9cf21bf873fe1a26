/*
 * JUnit tests that build a fresh engine from a knowledge file before each test. They check
 * loading, console commands, answering a nested and, and forward and backward rule propagation.
 * Several tests add and then delete assertions and check that derived statements appear and
 * disappear, so they rely on the engine keeping derived facts in step with their premises. The
 * expected rows and facts come from the loaded file together with what each test adds.
 */
package si.valvivel.umko.testing;

import java.util.Iterator;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import si.valvivel.umko.engine.Umko;
import si.valvivel.umko.engine.parser.Parser;
import si.valvivel.umko.engine.reasoner.BindingRow;
import si.valvivel.umko.engine.reasoner.Bindings;
import si.valvivel.umko.engine.reasoner.InferenceResults;
import si.valvivel.umko.engine.reasoner.VariableBinding;
import si.valvivel.umko.engine.types.Concept;
import si.valvivel.umko.engine.types.Query;
import si.valvivel.umko.engine.types.Rule;
import si.valvivel.umko.engine.types.Statement;
import si.valvivel.umko.engine.types.Variable;

public class UmkoTest {

	Umko umko;

	@Before
	public void init() throws Exception {
		umko= new Umko();
		// A new Umko is built and loaded before every test, so an assertion added in one test is
		// not seen by the next.
		umko.loadKnowledge(".\\tests\\testBasics.k");
	}

	@Test
	public void testConsoleCommands() {
		// Checks only that the reply is non-empty, then that listing concepts mentions the added
		// one.
		String comm=umko.executeCommand("add concept Luka");
		Assert.assertTrue(!comm.isEmpty());
		comm=umko.executeCommand("concepts");
		Assert.assertTrue(comm.contains("Luka"));
	}

	@Test
	public void testLoadingKnowledge() throws Exception {
		// These checks pass only if the engine's collections treat a new Concept with the same id
		// as equal to a stored one.
		Assert.assertTrue("contains concept Animal", umko.getAllConcepts().contains(new Concept("Animal")));
		Assert.assertTrue("contains concept Dragon", umko.getAllConcepts().contains(new Concept("Dragon")));

		Statement s = new Statement(new Concept("isa"),new Concept("Dragon"), new Concept("Animal"));
		// Statement equality comes from CompositeExpression and compares the printed text "(isa
		// Dragon Animal)".
		Assert.assertTrue("contains (isa Dragon Animal)", umko.getAllAssertions().contains(s));
		Rule r = new Rule("((and (isa ?SUBCLASS ?CLASS) (isa ?CLASS ?SUPERCLASS)) <- (isa ?SUBCLASS ?SUPERCLASS))");
		// Rule equality uses getId, which prints "<->" for both directions, so contains does not
		// compare direction; the rule's presence in getBackwardRules is what is being checked.
		Assert.assertTrue("contains isa transitivity backward rule",umko.getBackwardRules().contains(r));
		r = new Rule("((isa ?X Animal)  -> (canDo ?X Eat))");
		Assert.assertTrue("contains animals can eat forward rule",umko.getForwardRules().contains(r));
	}

	@Test
	public void testAnd() throws Exception {
		VariableBinding b1 = new VariableBinding(new Variable("?B"), new Concept("A"));
		VariableBinding c1 = new VariableBinding(new Variable("?C"), new Concept("A"));
		VariableBinding a1 = new VariableBinding(new Variable("?A"), new Concept("A"));
		VariableBinding b2 = new VariableBinding(new Variable("?B"), new Concept("B"));
		VariableBinding c2 = new VariableBinding(new Variable("?C"), new Concept("C"));
		VariableBinding a2 = new VariableBinding(new Variable("?A"), new Concept("B"));
		VariableBinding b3 = new VariableBinding(new Variable("?B"), new Concept("B"));
		VariableBinding c3 = new VariableBinding(new Variable("?C"), new Concept("C"));
		VariableBinding a3 = new VariableBinding(new Variable("?A"), new Concept("A"));
		BindingRow r1 = new BindingRow();
		r1.addBinding(b1);r1.addBinding(c1);r1.addBinding(a1);
		BindingRow r2 = new BindingRow();
		r2.addBinding(b2);r2.addBinding(c2);r2.addBinding(a2);
		BindingRow r3 = new BindingRow();
		r3.addBinding(b3);r3.addBinding(c3);r3.addBinding(a3);
		Bindings b = new Bindings();
		b.addRow(r1); b.addRow(r2); b.addRow(r3);
		Parser p=new Parser();
		// (?B ?B ?C) is joined with a nested and of (?A ?B ?C) and (?B ?B ?C); the result must
		// hold rows r1 to r3 above, in that order.
		Query q = (Query) p.parseExpression("(and  (?B ?B ?C)  (and    (?A ?B ?C)    (?B ?B ?C)))");
		InferenceResults inf = umko.answer(q);
		Bindings bresult = inf.getBindings();
		Iterator<BindingRow> result = bresult.getIterator();
		Iterator<BindingRow> test = b.getIterator();
		// The loop runs over the result rows, so a missing expected row is caught by the check
		// after the loop, while an extra result row makes test.next() throw
		// NoSuchElementException.
		while (result.hasNext()) {
			BindingRow rrow=result.next();
			BindingRow trow=test.next();
			Assert.assertTrue(rrow.equals(trow));
		}
		Assert.assertFalse("rows are missing", test.hasNext());
		// The test expects (C C) to appear only once both (A A) and (B B) are present, and to
		// vanish again when (A A) is deleted.
		umko.addAssertion(new Statement("(A A)"));
		Assert.assertFalse(umko.getAllAssertions().contains(new Statement("(C C)")));
		umko.addAssertion(new Statement("(B B)"));
		Assert.assertTrue(umko.getAllAssertions().contains(new Statement("(C C)")));
		umko.deleteAssertion(new Statement("(A A)"));
		Assert.assertFalse(umko.getAllAssertions().contains(new Statement("(C C)")));
	}

	@Test
	public void testForwardRulesPropagation() throws Exception {
		// These canDo facts are expected among the stored assertions right after loading, with no
		// query run.
		Assert.assertTrue(umko.getAllAssertions().contains(new Statement("(canDo Human Eat)")));
		Assert.assertTrue(umko.getAllAssertions().contains(new Statement("(canDo Cat Eat)")));
		Assert.assertTrue(umko.getAllAssertions().contains(new Statement("(canDo Dog Eat)")));
		Assert.assertTrue(umko.getAllAssertions().contains(new Statement("(canDo Horse Eat)")));
		Assert.assertTrue(umko.getAllAssertions().contains(new Statement("(canDo Dragon Eat)")));
	}

	@Test
	public void testForwardBackwardRulesPropagation() throws Exception {
		// Drogon and Luka are expected to get canDo Eat through backward and forward rules
		// together, again checked in the stored assertions.
		Assert.assertTrue(umko.getAllAssertions().contains(new Statement("(canDo Drogon Eat)")));
		Assert.assertTrue(umko.getAllAssertions().contains(new Statement("(canDo Luka Eat)")));
	}

	@Test
	public void zalasTest() throws Exception {
		Query q= new Query("(?X ?Y)");
		// (?X ?Y) matches any two-part assertion, and none is expected before (A B) is added.
		Assert.assertTrue("The result of the query should be 0 rows", umko.answer(q).getBindings().size()==0);
		umko.addAssertion(new Statement("(A B)"));
		InferenceResults inf = umko.answer(q);
		Bindings bresult = inf.getBindings();
		// Adding the single fact (A B) is expected to give three rows, in the order (B C), (A B),
		// (C D), as checked below.
		Assert.assertTrue("The result of the query should now be 3 rows.", bresult.size()==3);
		Iterator<BindingRow> result = bresult.getIterator();
		// i counts the rows, so each position is checked against its expected pair.
		int i=0;
		while (result.hasNext()) {
			BindingRow rrow=result.next();
			if (i==0)
				Assert.assertTrue(rrow.getAtomic(new Variable("?X")).equals(new Concept ("B")) && rrow.getAtomic(new Variable("?Y")).equals(new Concept ("C")));
			else if (i==1)
				Assert.assertTrue(rrow.getAtomic(new Variable("?X")).equals(new Concept ("A")) && rrow.getAtomic(new Variable("?Y")).equals(new Concept ("B")));
			else if (i==2)
				Assert.assertTrue(rrow.getAtomic(new Variable("?X")).equals(new Concept ("C")) && rrow.getAtomic(new Variable("?Y")).equals(new Concept ("D")));
			i++;
		}
		// Deleting (A B) must also remove the rows derived from it, bringing the count back to
		// zero.
		umko.deleteAssertion(new Statement("(A B)"));
		Bindings bindings = umko.answer(q).getBindings();
		Assert.assertTrue("The result of the query should be 0 rows, not:"+bindings.size(), bindings.size()==0);
	}
}

/*
 * Runs each console program's main with standard input and output swapped for byte streams, then
 * cuts the output at each prompt to get one reply per input line. The expected replies depend on
 * the knowledge files each program loads from the working directory.
 */
package si.valvivel.umko;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * Both console programs, run through their main on piped input from si.
 */
public class ConsoleTest {

	interface Program {
		void main(String[] args) throws Exception;
	}

	/**
	 * Runs the program on the lines; gives its reply to each line. The run ends with the
	 * exception that leaves main at the end of input.
	 */
	static String[] run(Program program, String... lines) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The lines are joined and end with a newline. After the last one, readLine returns null,
		// and executing it throws the NullPointerException that ends main.
		System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			program.main(new String[0]);
			fail("main returned");
		} catch (NullPointerException endOfInput) {
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		// The reply to the load comes before the first prompt, and nothing follows the last
		// prompt, so n lines give n + 2 pieces. The -1 keeps the empty last piece: two lines give
		// load, reply, reply, empty.
		String[] prompts = printed.toString("UTF-8").split("UMKO:", -1);
		assertEquals(lines.length + 2, prompts.length);
		String[] replies = new String[lines.length];
		for (int i = 0; i < lines.length; i++)
			replies[i] = prompts[i + 1].substring(0, prompts[i + 1].length() - 1);
		return replies;
	}

	@Test
	public void umkoConsoleAnswersItsCommands() throws Exception {
		String done = "Yes Boss. Done Boss!";
		String[] replies = run(Main::main,
				"add concept Bird",
				"add assertion (isa Bird Animal)",
				"assertions",
				"concepts",
				"answer (isa Tom Mammal)",
				"answer (and (age ?X ?A) (greaterThan ?A 5))",
				"add concept Pet",
				"add rule ((isa ?X Cat) -> (isa ?X Pet))",
				"delete assertion (isa Bird Animal)",
				"answer (canDo Bird Eat)",
				"answer (isa ?P Pet)",
				"delete rule ((isa ?X Cat) -> (isa ?X Pet))",
				"delete rule ((and (isa ?X ?Y) (isa ?Y ?Z)) <- (isa ?X ?Z))",
				"answer (isa Tom Mammal)",
				"rules",
				"load knowledge .\\tests\\RoadAssist.k",
				"add assertion (event Accident)");
		assertArrayEquals(new String[] { done, done }, Arrays.copyOfRange(replies, 0, 2));
		assertTrue(replies[2], replies[2].contains("(canDo Bird Eat)"));
		assertTrue(replies[3], replies[3].contains(",Bird,") || replies[3].endsWith(",Bird"));
		// From the fifth reply on: the fact holds, and the join gives one table row. The derived
		// canDo is gone once its premise is deleted, and Tom is found as a Pet. Once the backward
		// rule is deleted, isa Tom Mammal no longer holds.
		assertArrayEquals(new String[] { "true", "?X\t?A\t\nRex\t7\t\n", done, done, done, "nothing found",
				"?P\t\nTom\t\n", done, done, "nothing found", "((isa ?X Animal) -> (canDo ?X Eat))", done, done },
				Arrays.copyOfRange(replies, 4, replies.length));
	}

	@Test
	public void umkoConsoleRepliesToErrors() throws Exception {
		assertArrayEquals(new String[] { "Ne razumem te Šef. nč nis reku!", "Ne razumem tega ukaza Šef!",
				"Napaka v tvojem ukazu Šef!:Preveliko število oklepajev",
				"invocation of addAssertion failed: Nepoznan koncept: Pingu",
				"invocation of loadKnowledge failed: nowhere.k (No such file or directory)" },
				run(Main::main, "", "greet me", "add assertion (isa Tom", "add assertion (isa Pingu Bird)",
						"load knowledge nowhere.k"));
	}

	@Test
	public void roadAssistAsksAndResponds() throws Exception {
		String[] replies = run(si.galbeza.Main::main,
				"add assertion (event Accident)",
				"answer (ask ?Q)",
				"add assertion (distance Vehicle Road LessThan20M)",
				"assertions");
		// Once an accident is asserted, asking ?Q gives the question text as one quoted binding.
		// Adding the distance then yields a response and the next question among the assertions.
		assertEquals("?Q\t\n\"( distance Vehicle Road XX )\"\t\n", replies[1]);
		assertTrue(replies[3], replies[3].contains("(response Tow)"));
		assertTrue(replies[3], replies[3].contains("(ask \"( transmission Automatic )\")"));
	}
}

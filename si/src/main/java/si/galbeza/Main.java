/*
 * Loads a knowledge file through the engine's command interface, then loops forever: prompt with
 * "UMKO:", read a line, run it through executeCommand and print the result.
 */
package si.galbeza;

import java.text.ParseException;

import si.valvivel.umko.engine.Umko;
import si.valvivel.utils.console.TextDevice;
import si.valvivel.utils.console.TextDevices;

/**
 * Test class for UMKO system.
 */
public class Main {

	
	public static void main(String[] args) throws ParseException, Exception {
		TextDevice console = TextDevices.defaultTextDevice();
		Umko umko = new Umko();
		console.printf("%s\n", umko.executeCommand("load knowledge .\\tests\\RoadAssist.k"));
		console.printf("UMKO:");
		while (true) {
			console.printf("%s", umko.executeCommand(readInput(console)));
			console.printf("\nUMKO:");
		}
    }
	
    /**
     * Retries the read only when readLine throws NumberFormatException; any other exception ends
     * the program.
     */
    private static String readInput(TextDevice con) {
		while (true) {
		    try {
		    	return con.readLine();
		    } catch (NumberFormatException nfe) {
		    	// ignore
		    }
		}
    }
        
}

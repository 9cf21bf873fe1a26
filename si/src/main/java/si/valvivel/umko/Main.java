/*
 * Runs an interactive console for one Umko engine: loads a knowledge file from a fixed relative
 * path and prints the reply, then forever prompts, reads a line and prints the engine's answer.
 */
package si.valvivel.umko;

import java.text.ParseException;

import si.valvivel.umko.engine.Umko;
import si.valvivel.utils.console.TextDevice;
import si.valvivel.utils.console.TextDevices;

public class Main {

	
	

	public static void main(String[] args) throws ParseException, Exception {
		TextDevice console = TextDevices.defaultTextDevice();
		Umko umko = new Umko();
		console.printf("%s\n", umko.executeCommand("load knowledge .\\tests\\tests.k"));
		console.printf("UMKO:");
		while (true){
			console.printf("%s", umko.executeCommand(readInput(console))+"\n");
			console.printf("UMKO:");
		}
		
		
	}
	
	
	
	/**
	 * Keeps reading until readLine returns without throwing NumberFormatException; any other
	 * exception propagates.
	 */
	private static String readInput(TextDevice con) {
		while (true) {
			try {
				return con.readLine();
			} catch (NumberFormatException ex) {
				continue;
			}
		}
	}

}

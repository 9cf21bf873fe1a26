package si.valvivel.utils.console;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Gives the text devices of this process.
 */
public final class TextDevices {

    private TextDevices() {
    }

    /**
     * A device over standard input and output; it works in a terminal and with piped input.
     */
    public static TextDevice defaultTextDevice() {
        return new TextDevice(new BufferedReader(new InputStreamReader(System.in)), System.out);
    }
}

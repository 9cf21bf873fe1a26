package si.valvivel.utils.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Text input and output of a console: formatted output and one line of input at a time.
 */
public class TextDevice {

    private BufferedReader reader;
    private PrintStream writer;

    public TextDevice(BufferedReader _reader, PrintStream _writer) {
        reader = _reader;
        writer = _writer;
    }

    public TextDevice printf(String _format, Object... _args) throws ConsoleException {
        writer.printf(_format, _args);
        writer.flush();
        return this;
    }

    /**
     * Returns null at the end of input.
     */
    public String readLine() throws ConsoleException {
        try {
            return reader.readLine();
        } catch (IOException e) {
            throw new ConsoleException(e);
        }
    }
}

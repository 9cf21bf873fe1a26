package si.valvivel.umko.engine.kb.exceptions;

import si.valvivel.umko.engine.types.Concept;

/**
 * Data about some concept was not found by KB.
 */
public class UnknownConceptException extends Exception
{

	/**
	 * The message is built by string concatenation, so a null concept appears as "null".
	 */
	private static final long serialVersionUID = 1L;
	private Concept c;

	public UnknownConceptException(Concept _c)
	{
		super("Nepoznan koncept: "+_c);
		setC(_c);
	}

	public Concept getC()
	{
		return c;
	}

	public void setC(Concept c)
	{
		this.c = c;
	}
}

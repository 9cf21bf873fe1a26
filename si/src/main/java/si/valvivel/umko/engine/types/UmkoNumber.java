/*
 * A numeric primitive that keeps its text id together with the parsed Number.
 */
package si.valvivel.umko.engine.types;

public class UmkoNumber extends Primitive {

	Number num;
	
	public UmkoNumber(String _id) {
		super(_id);
		try {
			// Text that is not an integer, such as "2.5", falls through to Float; text neither can
			// parse throws NumberFormatException.
			num=new Integer(_id);
		} catch (NumberFormatException ex) {
			num=new Float(_id);
		}
	}
	
	public UmkoNumber(Number _num) {
		super(_num.toString());
		this.num=_num;
	}

	public Number getNumber() {
		return num;
	}
}

// Small replacement of the JSR48 WBEM client API (javax.cim): a CIM datetime value (a point in time or an interval).
package javax.cim;

import java.io.Serializable;

/** Holds the 25-character DMTF text; equal when the texts are equal. */
public abstract class CIMDateTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String text;

	/** signs: the characters allowed at index 21 ("+-" for a date, ":" for an interval). */
	CIMDateTime(String text, String signs) {
		if (text == null || text.length() != 25 || text.charAt(14) != '.' || signs.indexOf(text.charAt(21)) < 0)
			throw new IllegalArgumentException("not a 25-character DMTF " + (signs.equals(":") ? "interval" : "date") + ": " + text);
		this.text = text;
	}

	/** The 25-character DMTF text. */
	public String getDateTimeString() {
		return text;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CIMDateTime && o.getClass() == getClass() && ((CIMDateTime) o).text.equals(text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}

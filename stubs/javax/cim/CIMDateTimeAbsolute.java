// Small replacement of the JSR48 WBEM client API (javax.cim): a CIM datetime point in time (yyyymmddhhmmss.mmmmmmsutc).
package javax.cim;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class CIMDateTimeAbsolute extends CIMDateTime {

	private static final long serialVersionUID = 1L;

	/** The current time, in the local time zone. */
	public CIMDateTimeAbsolute() {
		this(format(ZonedDateTime.now()));
	}

	/** DMTF text, e.g. 20240131120000.000000+060. */
	public CIMDateTimeAbsolute(String text) {
		super(text, "+-");
	}

	private static String format(ZonedDateTime t) {
		int offset = t.getOffset().getTotalSeconds() / 60;
		return t.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss.SSSSSS"))
				+ (offset < 0 ? '-' : '+') + String.format("%03d", Math.abs(offset));
	}
}

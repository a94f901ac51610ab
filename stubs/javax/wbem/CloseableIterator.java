// Small replacement of the JSR48 WBEM client API (javax.wbem): an iterator over call results that can be closed.
package javax.wbem;

import java.util.Iterator;

public interface CloseableIterator<E> extends Iterator<E> {

	/** Releases the results (the replacement's client holds them all in memory, so nothing is left open). */
	void close();
}

import com.cs.core.probe.conf.ProbeConfig;

import org.apache.click.Context;

/**
 * Host hook that tests a saved probe configuration (e.g. the provider connection).
 */
public interface ProbeVerifier {

	/** True when the configuration works; a reason may be appended to failureReason (may be null). */
	boolean test(ProbeConfig conf, StringBuilder failureReason, Context ctx);
}

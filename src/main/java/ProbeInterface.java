import com.cs.core.probe.conf.ProbeConfig;

/**
 * A probe provider the host can hand a configuration to.
 */
public interface ProbeInterface {

	ProbeInterface adapt(ExceptionUtil conf, ProbeConfig probeConfig);
}

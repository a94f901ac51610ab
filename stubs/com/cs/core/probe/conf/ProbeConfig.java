// Stand-in for the host product's probe configuration (the host can't be had here): one probe
// properties file as written by the wizard, plus the run status the host records for it.
package com.cs.core.probe.conf;

import com.cs.core.AppProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class ProbeConfig {

	private final File file;
	private final Properties props;
	private String status;
	private boolean statusError;
	private Date lastFileCreatedTime;
	private Date collectionWindowStart;
	private int collectionWindowSecs;

	/** Loads the probe file; getProps() is null when it can't be read. */
	public ProbeConfig(File file) {
		this.file = file;
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			p = null;
		}
		this.props = p;
	}

	/** Every *.properties file in the probe.config.folder, sorted by name. */
	public static List<ProbeConfig> getAll() {
		File dir = new File(AppProperties.getProperty("probe.config.folder", "probes"));
		File[] files = dir.listFiles((d, name) -> name.endsWith(".properties"));
		List<ProbeConfig> all = new ArrayList<ProbeConfig>();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				all.add(new ProbeConfig(f));
			}
		}
		return all;
	}

	public Properties getProps() {
		return props;
	}

	public String getFileName() {
		return file.getName();
	}

	public synchronized void setStatus(String key, boolean isError) {
		this.status = key;
		this.statusError = isError;
	}

	public synchronized String getStatus() {
		return status;
	}

	public synchronized void setLastFileCreatedTime(Date d) {
		this.lastFileCreatedTime = d;
	}

	public synchronized void setCollectionWindow(Date start, int secs) {
		this.collectionWindowStart = start;
		this.collectionWindowSecs = secs;
	}
}

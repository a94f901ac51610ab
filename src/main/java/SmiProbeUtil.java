import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.cim.CIMInstance;
import javax.wbem.client.WBEMClient;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.cs.core.probe.conf.ProbeConfig;

/**
 * The configuration collection of one storage array: reads the entity definitions (/smis-entities.xml), walks the
 * array with them (SmisEntity.traverseEntity) and appends the records found to the snapshot file.
 */
public class SmiProbeUtil {

	private WBEMClient client;
	private boolean initialized;
	private String snapshotFile;
	private final ArrayList<SmisEntity> entities = new ArrayList<SmisEntity>();
	/**
	 * Records of the last walk, by node name and then by instance; replaced at each
	 * collectStorageSystem and read by dumpToSnapshotFile.
	 */
	private HashMap<String, HashMap<CIMInstance, ArrayList<String>>> nodeRecords = new HashMap<String, HashMap<CIMInstance, ArrayList<String>>>();

	/** Connects to the provider at url; never throws, see isInitialized(). */
	public SmiProbeUtil(String url, String user, String password, String objectPath, String snapshotFile,
			String logFile, SmisConfigCollector collector) {
		this.snapshotFile = snapshotFile;
		try {
			client = SmisConnector.connect(url, user, password);
			// Set only once connect returns; when it fails, client stays null and isInitialized()
			// is false.
			initialized = true;
		} catch (Exception e) {
			Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Cannot connect to " + url + ": " + e, new Object[0]);
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setSnapshotFile(String snapshotFile) {
		this.snapshotFile = snapshotFile;
	}

	/** Reads the entity definitions and hands them to the collector (entities, read by the perf task). */
	public void readXml(String objectPath, SmisConfigCollector collector) {
		// Cleared first so that a second read doesn't duplicate the entities.
		entities.clear();
		try (InputStream in = SmiProbeUtil.class.getResourceAsStream("/smis-entities.xml")) {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("entity");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				SmisEntity entity = new SmisEntity();
				entity.setEntityName(e.getAttribute("name"));
				// Without an ids attribute the ids are null, not an empty array.
				entity.setEntityIds(e.hasAttribute("ids") ? e.getAttribute("ids").split(",") : null);
				ArrayList<EntityNode> nodes = new ArrayList<EntityNode>();
				// getElementsByTagName searches all descendants in document order, not only direct
				// children.
				NodeList nl = e.getElementsByTagName("node");
				for (int j = 0; j < nl.getLength(); j++)
					nodes.add(readNode((Element) nl.item(j), entity.getEntityName()));
				entity.setNodes(nodes);
				entities.add(entity);
			}
		} catch (Exception e) {
			// A missing resource or a parse error is only logged; entities keeps those added
			// before it, and the collector still gets them.
			Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Cannot read the entity definitions: " + e, new Object[0]);
		}
		// The collector's list is refilled in place, so whoever already holds that list sees the
		// new entities.
		collector.entities.clear();
		collector.entities.addAll(entities);
	}

	private static EntityNode readNode(Element n, String entityName) {
		EntityNode node = new EntityNode();
		node.setEntityName(entityName);
		node.setNodeName(attribute(n, "name"));
		node.setParentName(attribute(n, "parent"));
		node.setNodeType(attribute(n, "type"));
		node.setRelation(attribute(n, "relation"));
		node.setAssocClass(attribute(n, "assocClass"));
		node.setResultClass(attribute(n, "resultClass"));
		node.setRole(attribute(n, "role"));
		node.setResultRole(attribute(n, "resultRole"));
		node.setFolderName(attribute(n, "folder"));
		// A repeated property name keeps the key of the last one.
		NodeList props = n.getElementsByTagName("property");
		for (int i = 0; i < props.getLength(); i++) {
			Element p = (Element) props.item(i);
			node.getProperties().put(p.getAttribute("name"), p.getAttribute("key"));
		}
		return node;
	}

	/** The attribute's value, null when absent (null means "any" to associators). */
	private static String attribute(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/**
	 * Walks the array at objectPath, entity by entity in definition order, with state fresh for this run.
	 * Stops when connectionFailed[0] becomes -1 (a connection error).
	 */
	public void collectStorageSystem(String objectPath, SmisConfigCollector collector, ProbeConfig pc,
			int[] connectionFailed) {
		// Fresh for each walk so records of an earlier run can't reach this snapshot; the same
		// maps go to every entity of the walk.
		nodeRecords = new HashMap<String, HashMap<CIMInstance, ArrayList<String>>>();
		HashMap<String, ArrayList<CIMInstance>> nodeInstances = new HashMap<String, ArrayList<CIMInstance>>();
		HashMap<String, EntityNode> nodesByName = new HashMap<String, EntityNode>();
		ArrayList<EntityNode> nodesRemained = new ArrayList<EntityNode>();
		// One-element holder shared by every entity of this walk.
		String[] systemNames = new String[1];
		StringBuilder uniqueIds = new StringBuilder();
		BulkStatsCollector perfSink = null;
		for (SmisEntity entity : entities) {
			Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Collecting " + entity.getEntityName(), new Object[0]);
			BulkStatsCollector result = entity.traverseEntity(objectPath, collector, client, nodeRecords,
					nodeInstances, nodesByName, nodesRemained, systemNames, perfSink, uniqueIds, connectionFailed);
			// A null result keeps the previous collector, so later entities still receive the last
			// non-null one.
			if (result != null)
				perfSink = result;
			// Checked after each entity: later entities are not walked, and nodeRecords keeps only
			// what was found before the loss.
			if (connectionFailed[0] == -1) {
				Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Connection lost while collecting " + objectPath,
						new Object[0]);
				return;
			}
		}
	}

	/** Appends the records of the last walk to the snapshot file: one line each, a blank line after each record. */
	public void dumpToSnapshotFile() {
		StringBuilder text = new StringBuilder();
		for (SmisEntity entity : entities)
			for (EntityNode node : entity.getNodes()) {
				// Nodes without records are skipped; nodes follow definition order, but records
				// within a node follow HashMap order.
				HashMap<CIMInstance, ArrayList<String>> records = nodeRecords.get(node.getNodeName());
				if (records == null)
					continue;
				for (ArrayList<String> record : records.values()) {
					for (String line : record)
						text.append(line).append('\n');
					text.append('\n');
				}
			}
		try {
			// A write error is logged, not thrown, so the caller can't tell the snapshot is
			// missing.
			StringUtil.writeToFile(snapshotFile, text.toString(), true);
		} catch (Exception e) {
			Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Cannot write " + snapshotFile + ": " + e, new Object[0]);
		}
	}
}

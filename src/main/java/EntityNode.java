import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.cim.CIMInstance;

/**
 * One node of an entity definition (smis-entities.xml): which CIM instances to reach from the parent node's
 * instances, and which of their properties to write under which output key.
 */
public class EntityNode {

	private String nodeName;
	private String parentName;
	private String nodeType;
	private String relation;
	private String assocClass;
	private String resultClass;
	private String role;
	private String resultRole;
	private String folderName;
	private String entityName;
	private final Map<String, String> properties = new LinkedHashMap<String, String>();
	private Map<CIMInstance, String> instanceIds;

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	/** "root" or the name of another node. */
	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	/** "Parent" or "Child". */
	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	/** "config" or "perf". */
	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getAssocClass() {
		return assocClass;
	}

	public void setAssocClass(String assocClass) {
		this.assocClass = assocClass;
	}

	public String getResultClass() {
		return resultClass;
	}

	public void setResultClass(String resultClass) {
		this.resultClass = resultClass;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getResultRole() {
		return resultRole;
	}

	public void setResultRole(String resultRole) {
		this.resultRole = resultRole;
	}

	/** Perf nodes: the folder of the entity's counter files. */
	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	/** CIM property name -> output key, in definition order. */
	public Map<String, String> getProperties() {
		return properties;
	}

	/** Record id of each instance found for this node. */
	public Map<CIMInstance, String> getInstanceIds() {
		return instanceIds;
	}

	public void setInstanceIds(HashMap<CIMInstance, String> instanceIds) {
		this.instanceIds = instanceIds;
	}
}

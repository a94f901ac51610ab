/*
 * Walks a configured tree of CIM classes on a WBEM server, starting from one storage-system object
 * path, and turns each discovered instance into lines of text records. It also registers
 * statistics instances with a BulkStatsCollector. traverseEntity stores the shared maps it is
 * given and calls collectNodeData once per node, in list order. A node whose parent has not yet
 * produced instances is deferred, and deferred nodes are retried in later passes. collectNodeData
 * picks a branch from the parent name and the node's type and relation. It reads instances through
 * associator or reference calls and fills nodeRecords, nodeInstances and nodesByName, which later
 * nodes read back; formatPropertyValue and interpretRaidLevel turn raw CIM values into the record
 * text. Any connection-like failure sets connectionFailed[0] to -1, which ends the walk early.
 */
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.cim.UnsignedInteger64;
import javax.cim.UnsignedInteger8;
import javax.wbem.WBEMException;
import javax.wbem.client.WBEMClient;

public class SmisEntity {
	
	/**
	 * Class and property used by getClockTickInterval to look up the statistics clock tick in the
	 * system's namespace.
	 */
	private final String blockStatisticsCapabilitiesClass = "CIM_BlockStatisticsCapabilities";  //$NON-NLS-1$
	private final String clockTickIntervalProperty = "ClockTickInterval"; //$NON-NLS-1$
    String entityName;
    ArrayList<EntityNode> nodes;
    public String[] entityIds;
    /**
     * Node name to (instance to record lines). Parent-config nodes add their own entry;
     * child-config nodes append lines to the lists already stored under their parent's name.
     */
    private HashMap<String,HashMap<CIMInstance,ArrayList<String>>> nodeRecords;
	/**
	 * Record lines for the instance currently being built. This field is replaced for each
	 * instance, and the list is then stored in instanceRecords.
	 */
	ArrayList<String> currentRecords;
    /**
     * Instance to record lines for the node being processed; collectNodeData replaces it at the
     * start of each root or parent-config node.
     */
    HashMap<CIMInstance,ArrayList<String>> instanceRecords;
	/**
	 * Node name to the instances found for that node. A non-root node is processed only once its
	 * parent's name is a key here.
	 */
	private HashMap<String, ArrayList<CIMInstance>> nodeInstances = new HashMap<String, ArrayList<CIMInstance>>();
	/**
	 * Node name to EntityNode. Children use it to reach the parent's entity name and instance ids,
	 * and the deferral check uses it to see whether a parent has been seen.
	 */
	private HashMap<String,EntityNode> nodesByName = new HashMap<String,EntityNode>();
	/**
	 * Nodes waiting for their parent; traverseEntity drains this list in repeated passes.
	 */
	private ArrayList<EntityNode> remainingNodes = new ArrayList<EntityNode>();
	private ValueFormatter valueFormatter = new ValueFormatter();
	private WBEMClient client;
	private CIMObjectPath objectPath;
    /**
     * Instance to hex id for the node being processed. It is handed to the node through
     * setInstanceIds so that children can build "r:" references to these records.
     */
    private HashMap<CIMInstance,String> instanceIds = null;
    private HashMap<String, HashMap<CIMInstance,CIMObjectPath>> instancePaths = new HashMap<String, HashMap<CIMInstance,CIMObjectPath>>();
	private String systemObjectPath;
	private SmisConfigCollector configCollector;
	/**
	 * Last StorageVolume DeviceID read, with leading zeros removed when it parses as an int; used
	 * for the volume's "O:" and "a:name=" records.
	 */
	private String deviceId;
	/**
	 * Array passed in by the caller. Slot 0 is overwritten from a CIM_PhysicalPackage SerialNumber
	 * and then used as a name prefix for pools, volumes and drive packages.
	 */
	private String systemNames[];
	private BulkStatsCollector perfSink;
	/**
	 * Builder passed in by the caller; the root node appends its hex id here, and disk-drive
	 * extent records later embed the whole text after "SmisSs#".
	 */
	private StringBuilder uniqueIds;

	public SmisEntity()
	{
	}
	public String[] getEntityIds() {
		return entityIds;
	}

	public void setEntityIds(String[] entityIds) {
		this.entityIds = entityIds;
	}


	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public ArrayList<EntityNode> getNodes() {
		return nodes;
	}

	public void setNodes(ArrayList<EntityNode> nodes) {
		this.nodes = nodes;
	}
	@Override
	public String toString() {
		return "My_SMISEnitity [meghaName=" + entityName + ", nodes=" + nodes
				+ "]";
	}
	
	/**
	 * Converts one property of a CIM instance to display text, dispatching on the property's CIM
	 * data type and, for arrays, on the property and node class names. Scalar booleans, unsigned
	 * integers and strings are always converted. Arrays are converted only for the specific
	 * class/property pairs listed below. Any other type or pair returns null, as does any
	 * exception, which is logged and swallowed here.
	 */
	public String formatPropertyValue(CIMInstance instance, String propName, EntityNode node)
	{
		String returnStr = null;
		String className = null;
		 try
		 {
			 className = node.getNodeName();
			 // A null property name or node class name gives an empty string rather than null.
			 if ((propName == null) || (className == null)) return "";
			 Object value = null;
			 // A missing property leaves value and dataType null, so every branch below is skipped
			 // and null is returned.
			 CIMProperty prop = instance.getProperty(propName);
			 CIMDataType dataType = null;
			 if (prop != null)
			 {
			   value = prop.getValue();
			   dataType = prop.getDataType();
			 }
			 // Scalar types return at once, so everything after this point handles only array
			 // types. For example, a UINT16 value 5 gives "5".
			 if (value != null && dataType == CIMDataType.BOOLEAN_T) {
				 returnStr = ((Boolean) value).toString();
				 return returnStr;
			 }
			 if (value != null && dataType == CIMDataType.UINT32_T) {
				 returnStr = ((UnsignedInteger32) value).toString();
				 return returnStr;
			 }
			 if (value != null && dataType == CIMDataType.UINT64_T) {
				 returnStr = ((UnsignedInteger64) value).toString();
				 return returnStr;
			 }
			 if (value != null && dataType == CIMDataType.UINT16_T) {
				 returnStr = ((UnsignedInteger16) value).toString();
				 return returnStr;
			 }
			 if (value != null && dataType == CIMDataType.UINT8_T) {
				 returnStr = ((UnsignedInteger8) value).toString();
				 return returnStr;
			 }
			 if (value != null && dataType == CIMDataType.STRING_T) {
				 returnStr = (String) value;
				 return returnStr;
			 }
			 // UINT16 arrays, except Classifications, which falls through to its own branch
			 // further down whatever its declared type is.
			 if (value != null
					 && dataType == CIMDataType.UINT16_ARRAY_T && !propName.equalsIgnoreCase("Classifications")) //$NON-NLS-1$
			 {
				 UnsignedInteger16[] values = (UnsignedInteger16[]) value;
				 int numValues = 0;
				 if (values != null) numValues = values.length;
				 Vector outputVector = new Vector();
				 String singleStr = null;
				 // For CIM_ComputerSystem, each element of these four properties goes through the
				 // matching formatter, and the results are joined with commas; for example, two
				 // status codes give "a,b", where a and b are the formatted texts.
				 if ((value != null) &&
						 (propName.equalsIgnoreCase("Dedicated") ||  //$NON-NLS-1$
								 propName.equalsIgnoreCase("OperationalStatus") ||  //$NON-NLS-1$
								 propName.equalsIgnoreCase("HealthState") ||  //$NON-NLS-1$
								 propName.equalsIgnoreCase("RequestedState")) &&  //$NON-NLS-1$
								 (className.equalsIgnoreCase("CIM_ComputerSystem"))) { //$NON-NLS-1$
					 for (int i = 0; i < numValues; i++) {
						 int vInt = (values[i]).intValue();
						 String valStr = null;
						 if (propName.equalsIgnoreCase("Dedicated")) { //$NON-NLS-1$
							 valStr = valueFormatter.formatDedicated(vInt);
						 } else if (propName.equalsIgnoreCase("OperationalStatus")) { //$NON-NLS-1$
							 valStr = valueFormatter.formatOperationalStatus(vInt);

						 } else if (propName.equalsIgnoreCase("HealthState")) { //$NON-NLS-1$
							 valStr = valueFormatter.formatHealthState(vInt);
						 } else if (propName.equalsIgnoreCase("RequestedState")) { //$NON-NLS-1$
							 valStr = valueFormatter.formatRequestedState(vInt);
						 } else {
							 valStr = values[i].toString();
						 }
						 outputVector.add(valStr);
					 }
					 return valueFormatter.join(outputVector, ","); //$NON-NLS-1$
				 } else if (propName.equals("OperationalStatus")) { //$NON-NLS-1$
					 for (int i = 0; i < numValues; i++) {
						 if ((className.equalsIgnoreCase("CIM_ComputerSystemController")) || //$NON-NLS-1$
								 (className.equalsIgnoreCase("CIM_StoragePool")) || //$NON-NLS-1$
								 (className.equalsIgnoreCase("CIM_DiskDrive"))) { //$NON-NLS-1$
							 int vInt = values[i].intValue();
							 outputVector.add(valueFormatter.formatOperationalStatus(vInt));
						 } else if (className.equalsIgnoreCase("CIM_FCPort")) { //$NON-NLS-1$
							 int vInt = values[i].intValue();
							 outputVector.add(valueFormatter.formatPortOperationalStatus(vInt));
						 } else if (className.equalsIgnoreCase("CIM_StorageVolume")) { //$NON-NLS-1$
							 int vInt = values[i].intValue();
							 outputVector.add(valueFormatter.formatVolumeOperationalStatus(vInt));	
						 } 
					 }
					 return valueFormatter.join(outputVector,","); //$NON-NLS-1$
				 }
				 else if (propName.equals("Dedicated") && //$NON-NLS-1$
						 className.equalsIgnoreCase("CIM_ComputerSystemController")) {	 //$NON-NLS-1$
					 // Dedicated on a CIM_ComputerSystemController keeps the raw numbers. One
					 // value gives "3", two values give "3,7", and any other count leaves the
					 // result null.
					 if (numValues == 1) {
						 returnStr = values[0].toString();
					 } else if (numValues == 2) {
						 returnStr = values[0].toString() + "," + values[1].toString(); //$NON-NLS-1$
					 }
				 }	 
			 }
			 else if (value != null
					 && dataType == CIMDataType.STRING_ARRAY_T)
			 {
				 // String arrays are joined only for these three class/property pairs, and only
				 // when they have one or two elements, for example "x,y"; otherwise the result
				 // stays null.
				 if ((propName.equals("StatusDescriptions") && //$NON-NLS-1$
						 className.equalsIgnoreCase("CIM_ComputerSystemController")) || //$NON-NLS-1$
						 (propName.equals("OtherIdentifyingInfo") &&  //$NON-NLS-1$
								 className.equalsIgnoreCase("CIM_StorageVolume")) || //$NON-NLS-1$
								 (propName.equals("IdentifyingDescriptions") && //$NON-NLS-1$
										 className.equalsIgnoreCase("CIM_StorageVolume"))) { //$NON-NLS-1$
					 String[] values = (String[]) value;
					 int numValues = 0;
					 if (values != null) numValues = values.length;
					 if (numValues == 1) {
						 returnStr = values[0];
					 } else if (numValues == 2) {
						 returnStr = values[0] + "," + values[1]; //$NON-NLS-1$
					 }
				 }
			 } 
			 else if ((value != null) &&
					 (propName.equalsIgnoreCase("Classifications"))	 && //$NON-NLS-1$
					 className.equalsIgnoreCase("CIM_SoftwareIdentity")) { //$NON-NLS-1$
				 // Each element's text is parsed as an int before formatting, so a non-numeric
				 // element throws into the catch below and the method returns null.
				 Vector tempList = new Vector(Arrays.asList((Object[]) value));
				 int listSize = 0;
				 if (tempList != null) {
					 listSize = tempList.size();
				 }
				 Vector outputArray = new Vector(); 
				 for (int ii = 0; ii < listSize; ii++) {
					 int tVInt = Integer.parseInt(tempList.get(ii).toString());
					 outputArray.add(valueFormatter.formatClassification(tVInt));
				 }
				 returnStr = valueFormatter.join(outputArray, ","); //$NON-NLS-1$
			 } 
		 } 
		 catch (Exception e)
		 {
			 // Logged at both DEBUG and ERROR. The method then returns whatever returnStr held
			 // before the failure, which is null on every path that assigns it before returning.
			 Logger.log(LogCategory.SMIS,  LogLevel.DEBUG, "Error in getCIMInstancePropertyValue method in" +  //$NON-NLS-1$
					 				  " SMISEntity class for property"+propName+" node:"+className,new Object[]{}); //$NON-NLS-1$ //$NON-NLS-2$
			 Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Error in getCIMInstancePropertyValue method in" + //$NON-NLS-1$
			 				      " SMISEntity class for property"+propName+" node:"+className,new Object[]{}); //$NON-NLS-1$ //$NON-NLS-2$

		 }
		 return returnStr;
	}
	
	/**
	 * Follows CIM_HostedCollection from the system to its CIM_StatisticsCollection and converts
	 * the first collection's SampleInterval into whole minutes. It returns 0 when there is no
	 * collection or a WBEMException occurs. Other exceptions are not caught here; they reach the
	 * caller, whose own handler logs them.
	 */
	public Integer getProviderSampleIntervalMinutes(CIMObjectPath cop,int connectionFailed[]) 
	{
		try
		{
			// Antecedent is the system side and Dependent the collection side; the qualifier and
			// class-origin flags are false and all properties are requested.
			Iterator cIter = client.associators(cop, "CIM_HostedCollection", //$NON-NLS-1$
					"CIM_StatisticsCollection", "Antecedent", "Dependent", false, false, null); //$NON-NLS-1$
			InstanceReader scInstanceReader = new InstanceReader();
			if (cIter.hasNext()) {
				CIMInstance statsCollCIMInstance = (CIMInstance) cIter.next();
				String scInterval = scInstanceReader
						.getDateTimeProperty(statsCollCIMInstance, "SampleInterval") //$NON-NLS-1$
						.getDateTimeString();
				Integer providerSampleInterval = BulkStatsCollector
						.cimIntervalToSeconds(scInterval);
				Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "The sample interval for storage System is " + //$NON-NLS-1$
						Integer.toString(providerSampleInterval), new Object[] {});
				// Integer division truncates, so 300 seconds gives 5, 90 gives 1, and anything
				// under 60 gives 0.
				return providerSampleInterval / 60;
			}
		}  catch (WBEMException ex)
		{
			Logger.log(LogCategory.SMIS, LogLevel.ERROR,"Exception in getProviderSampleIntervalInMinutes" + ex.toString(),new Object[]{}); //$NON-NLS-1$
			Logger.log(LogCategory.SMIS, LogLevel.ERROR, ExceptionUtil.getStackTrace(ex), new Object[]{});
			// A failure counts as a lost connection by matching its text. "Connection timed out"
			// is matched case-sensitively, and the other two phrases are matched after
			// lowercasing. The -1 in slot 0 is what traverseEntity checks in order to stop.
			if((ex.toString().contains("Connection timed out")) || (ex.toString().toLowerCase().contains("connection refused")) || (ex.toString().toLowerCase().contains("connection closed")))
	         {
	          	 Logger.error(LogCategory.SMIS, "Connection Exception, setting _confValid to -1", new Object[]{});
	          	 connectionFailed[0] = -1;
	         }
		}
		// Reached when no statistics collection is associated, or after a WBEMException.
		return 0;
	}
	
	/**
	 * Reads ClockTickInterval from the first CIM_BlockStatisticsCapabilities instance in the given
	 * namespace. It returns null if there is none, if the property is absent, or on any exception,
	 * after logging.
	 */
	public UnsignedInteger64 getClockTickInterval(String ns,int connectionFailed[]) {
		Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Getting clock time interval", new Object[]{}); //$NON-NLS-1$
		UnsignedInteger64 clockTickInterval = null;
		try
		{
			CIMObjectPath bsCapabilitiesPath = new CIMObjectPath(blockStatisticsCapabilitiesClass, ns);
			// only the first instance is used
			Iterator bsCapabilities = client.enumerateInstances(bsCapabilitiesPath, true, false, false, null);			
			if (bsCapabilities.hasNext()) {
				CIMInstance instance = (CIMInstance) bsCapabilities.next();
				// The cast assumes a uint64 property; any other value type throws a
				// ClassCastException, which is caught below, leaving the result null.
				clockTickInterval = (UnsignedInteger64) instance.getPropertyValue(clockTickIntervalProperty);
			 }
			if (clockTickInterval == null) {
				 Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Unable to get clock time interval", new Object[]{}); //$NON-NLS-1$
				}
			 else {
				 Logger.log(LogCategory.SMIS, LogLevel.INFO, "Clock time interval is: "+ clockTickInterval, new Object[]{}); //$NON-NLS-1$
				}			
		}
		catch (Exception ex)
		{
			Logger.log(LogCategory.SMIS,  LogLevel.ERROR, "Exception in getClockTimeInterval: "+ex.toString(), new Object[]{}); //$NON-NLS-1$
			Logger.log(LogCategory.SMIS,  LogLevel.ERROR, ExceptionUtil.getStackTrace(ex), new Object[]{});
			if((ex.toString().contains("Connection timed out")) || (ex.toString().toLowerCase().contains("connection refused")) || (ex.toString().toLowerCase().contains("connection closed")))
	         {
	          	 Logger.error(LogCategory.SMIS, "Connection Exception, setting _confValid to -1", new Object[]{});
	          	 connectionFailed[0] = -1;
	         }
		}
		 // Null is a normal result, so callers must check it; collectNodeData applies the scale
		 // factor only when this is non-null.
		 return clockTickInterval;
	}
	
	/**
	 * Entry point for one entity. It adopts the caller's shared maps, so records and instances
	 * from earlier entities stay visible, then processes this.nodes in order. Nodes deferred by
	 * collectNodeData are retried afterwards. For example, with nodes A (root), C (parent B) and B
	 * (parent A) in that order: the first loop handles A, defers C and handles B; one retry pass
	 * then handles C. The return value is the sink from the last collectNodeData call, or null if
	 * no node ran. setNodes must be called beforehand.
	 */
	public BulkStatsCollector traverseEntity(String systemObjectPath,SmisConfigCollector configCollector, WBEMClient client, HashMap<String, HashMap<CIMInstance,ArrayList<String>>> nodeRecords,HashMap<String, ArrayList<CIMInstance>> nodeInstances,HashMap<String, EntityNode> nodesByName,ArrayList<EntityNode> remainingNodes, String systemNames[],BulkStatsCollector perfSink, StringBuilder uniqueIds,int connectionFailed[]){
		// These fields replace any earlier values, so collectNodeData works on the caller's maps,
		// not on this object's own initial ones.
		this.client = client;
		this.systemObjectPath = systemObjectPath ;
		this.configCollector = configCollector;
		this.nodeInstances = nodeInstances;
		this.nodesByName = nodesByName;
		this.remainingNodes = remainingNodes;
		this.nodeRecords = nodeRecords;
		this.systemNames = systemNames;
		this.perfSink = perfSink;
	    this.uniqueIds = uniqueIds;
	    BulkStatsCollector collector = null;
	    
		 Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "In SMISEntity traverseEntity method", new Object[]{}); //$NON-NLS-1$
	    
		try
		{
		// A null node list or any unexpected exception lands in the catch at the bottom, which
		// logs it and returns the collector found so far.
		for(EntityNode node : this.nodes)
		{
			if (node != null)
			{
			 collector = collectNodeData(node,connectionFailed);
			 // Stops at once on a connection failure without trying further nodes.
			 if(connectionFailed[0] == -1) return collector;
			}
			else
			{
				 Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "node in SMISEntity traverseEntity method is null", new Object[]{}); //$NON-NLS-1$
			}
		}		

		// passes until one defers every node again: a node listed before its deferred parent waits for the next pass
		for(int pending = -1; this.remainingNodes.size() > 0 && this.remainingNodes.size() != pending;)
		{
			pending = this.remainingNodes.size();
			// iterate over a copy, nodes are removed from the list while processing
			for(EntityNode node : new ArrayList<EntityNode>(this.remainingNodes))
			{
				// The node is removed before it is collected, so a node that is still missing its
				// parent is simply added back by collectNodeData and counted in the next pass's
				// size.
				this.remainingNodes.remove(node);
				if (node != null)
				{
				 collector = collectNodeData(node,connectionFailed);
			
				 if(connectionFailed[0] == -1) return collector;
				}
				else
				{
					 Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "node in nodesRemained in SMISEntity traverseEntity method is null", new Object[]{}); //$NON-NLS-1$
				}
			}
		}
	   }
		
	  catch (Exception ex)
	  {
		  Logger.trace(ex, LogCategory.SMIS, "Error in traverseEntity " + "methodof SMISEntity class.",new Object[]{}); //$NON-NLS-1$ //$NON-NLS-2$
	  }
		
	   // Null if the node list was empty, since collector is only assigned by collectNodeData.
	   return collector;
	}
	
	/**
	 * Collects one node and returns this.perfSink. The branch depends on the node: a "root" parent
	 * reads the system instance itself. A node whose parent has instances takes one of three
	 * branches: parent-config creates new records, child-config appends lines to the parent's
	 * records, and child-perf registers statistics instances. A node whose parent has no instances
	 * yet is recorded for deferral. Type and relation are compared without regard to case;
	 * combinations other than those handled do nothing.
	 */
	public BulkStatsCollector collectNodeData(EntityNode node, int connectionFailed[]) 
	{
		// The path is rebuilt from the stored string on each call, so every root node reads the
		// same system instance.
		CIMObjectPath op = new CIMObjectPath(systemObjectPath);
		Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "in nodeData method of SMISEntity class", new Object[]{}); //$NON-NLS-1$
		
		Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "node name: "+node.getNodeName(), new Object[]{});
	    try
        {
		   ArrayList<CIMInstance> instances = new ArrayList<CIMInstance>();
		   // For a root node, the system instance itself is fetched. The provider sample interval
		   // and the clock tick are read for it before any records are built.
		   if (node.getParentName().equalsIgnoreCase("root")) { //$NON-NLS-1$
				CIMInstance instance = client.getInstance(op, false, false, null);
				if(instance == null)
				{
					 Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Unable to get handle to object path = "+op, new Object[]{}); //$NON-NLS-1$
					 return this.perfSink;
				}
				CIMObjectPath cop = instance.getObjectPath();
				Integer perfSampleIntvl = getProviderSampleIntervalMinutes(cop,connectionFailed);
				UnsignedInteger64 clockTickInterval = getClockTickInterval(cop.getNamespace(),connectionFailed);
				if (node.getNodeType().equalsIgnoreCase("Parent")&& node.getRelation().equalsIgnoreCase("config")) {
					Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Collecting data for parent Config Root node.", new Object[]{}); //$NON-NLS-1$

				     // The sink returned here becomes this.perfSink, which later child-perf nodes
				     // register their statistics with and which every call returns.
				     this.perfSink = configCollector.registerSystem(cop, connectionFailed);
					 Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "setting provider sample interval for perf data to " + perfSampleIntvl, new Object[]{}); //$NON-NLS-1$
					 BulkStatsCollector.updateMaxValue(perfSampleIntvl);
					 if (clockTickInterval != null) {	
						 // Left unchanged when the clock tick could not be read.
						 BulkStatsCollector.setScaleFactor(clockTickInterval.longValue());
					 }
					
					 instanceRecords = new HashMap<CIMInstance, ArrayList<String>>();
					 currentRecords =  new ArrayList<String>();
					 // The record id is the object path's hash in unsigned hex, for example hash
					 // 255 gives "ff" and hash -1 gives "ffffffff". Children use the same value to
					 // reference this record.
					 String uid = Integer.toHexString(cop.hashCode()) ;
					try
					{
					 if (uid == null) throw new IllegalStateException(" Unqiue Id of" + node.getNodeName() + "is still null");
					 String value = uid;
		             if (value == null) value = "";

					 // The first line of each record names this entity and the record's id. The
					 // same id is appended to uniqueIds, which disk-drive extent lines embed
					 // later.
					 currentRecords.add("R:"+ entityName +"#"+ value); //$NON-NLS-1$ //$NON-NLS-2$
					 uniqueIds.append(value);
					}
			        catch (Exception e)
			        {
			        	Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Exception getting Unique ID" + e.toString() + //$NON-NLS-1$
	        			        " for object " + instance+". value is still null" , new Object[] {}); //$NON-NLS-1$ //$NON-NLS-2$
	        	        Logger.log(LogCategory.SMIS, LogLevel.ERROR, ExceptionUtil.getStackTrace(e), new Object[]{});
			        }
					currentRecords.add("a:cimObjectPath=" +cop); //$NON-NLS-1$
	                node.setEntityName(entityName);
					instanceIds = new HashMap<CIMInstance, String>();
					instanceIds.put(instance, uid);

					node.setInstanceIds(instanceIds);
					// The node's properties map each CIM property name to the key written in the
					// record. A value that cannot be formatted is logged and written as an empty
					// value, so every property still produces a "key=" line.
					Set<String> propertySet = node.getProperties().keySet();
					for (String propertyName:propertySet) {
						String propertyValue = null;
						try
						{
						   propertyValue = formatPropertyValue(instance, propertyName, node);
						}   
						catch(Exception e) 
				        {
						   Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Exception getting "+propertyName+ e.toString() + //$NON-NLS-1$
			        			        " for object " + instance, new Object[] {}); //$NON-NLS-1$
			        	   Logger.log(LogCategory.SMIS, LogLevel.ERROR, ExceptionUtil.getStackTrace(e), new Object[]{});
				        }
						try
						{
							if (propertyValue == null) throw new IllegalStateException(propertyName + " of" + node.getNodeName() + "is still null");  //$NON-NLS-1$ //$NON-NLS-2$
						}
						catch(Exception e) 
				        {
						   Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Exception getting "+propertyName+ e.toString() + //$NON-NLS-1$
			        			        " for object " + instance+". value is still null" , new Object[] {}); //$NON-NLS-1$ //$NON-NLS-2$
			        	   Logger.log(LogCategory.SMIS, LogLevel.ERROR, ExceptionUtil.getStackTrace(e), new Object[]{});
				        }
						// A null value is written as an empty string, so the record always has one
						// line per configured property.
						String  value = propertyValue;
						if (value == null) value = ""; //$NON-NLS-1$
						String recordKey = node.getProperties().get(propertyName);
						currentRecords.add(recordKey + "=" + value); //$NON-NLS-1$
					}
				}
				// These lines run for every root node; they store the fields filled by the config
				// branch above under the node's name. Storing the instance in nodeInstances is
				// what lets children of the root pass the parent check below.
				instanceRecords.put(instance,currentRecords);
				nodeRecords.put(node.getNodeName(), instanceRecords);
				
				instances.add(instance);
				nodeInstances.put(node.getNodeName(),instances);
				nodesByName.put(node.getNodeName(), node);
			}
			else if(nodeInstances.containsKey(node.getParentName()))
			{
				 // Parent-config node under a known parent. For each parent instance it follows
				 // the node's association and builds one new record per associated instance, with
				 // its own id, a back-reference to the parent record and the formatted properties.
				 if (node.getNodeType().equalsIgnoreCase("Parent")  && node.getRelation().equalsIgnoreCase("config")) { 
					 Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Collecting data for parent Config Parent node(non-root).", new Object[]{}); //$NON-NLS-1$

					 instanceRecords = new HashMap<CIMInstance, ArrayList<String>>();
					 Iterator iter = null;
					 ArrayList<CIMInstance> parentElements = nodeInstances.get(node.getParentName());
					 ArrayList<CIMInstance> nodeElements = new ArrayList<CIMInstance>();
					 instanceIds = new HashMap<CIMInstance, String>();

					 // Each parent instance is queried separately, so an instance reached from two
					 // parents produces two records under the same instance key, the later one
					 // replacing the earlier.
					 for (CIMInstance instance : parentElements)
					 {
						 CIMObjectPath  parentPath = instance.getObjectPath();
						 String assocClass  = node.getAssocClass();
						 String resultClass = node.getResultClass();
						 String role = node.getRole();
						 String resultRole = node.getResultRole();
						 
						 try
						 {
							 // On a failure that is not connection-like, the error is logged only
							 // at DEBUG and processing goes on with whatever iter already holds.
							 iter = client.associators(parentPath,assocClass,resultClass,role,resultRole,false,false,null);
						 }
						 catch (Exception ex)
						 {
							 Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Error finding associators for" + node.getNodeName(), new Object[]{}); //$NON-NLS-1$
							 if((ex.toString().contains("Connection timed out")) || (ex.toString().toLowerCase().contains("connection refused")) || (ex.toString().toLowerCase().contains("connection closed")))
					         {
					          	 Logger.error(LogCategory.SMIS, "Connection Exception, setting _confValid to -1", new Object[]{});
					          	 connectionFailed[0] = -1;
							     return this.perfSink;
					         }
						 }
						 
						 // For CIM_DiskDrive under a parent whose path text contains "Symm", an
						 // empty association result falls back to every CIM_DiskDrive in the
						 // parent's namespace.
						 if ((parentPath.toString().contains("Symm")) && node.getNodeName().equals("CIM_DiskDrive")) { //$NON-NLS-1$ //$NON-NLS-2$
							 
							 if (iter == null || !(iter.hasNext())) {
								 CIMObjectPath cop = new CIMObjectPath("CIM_DiskDrive",parentPath.getNamespace()); //$NON-NLS-1$
								 try
								 {
								   iter = client.enumerateInstances(cop, true, false, false, null);
								 }
								 catch (Exception ex)
								 {
									 Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Error finding associators for" + node.getNodeName(), new Object[]{}); //$NON-NLS-1$
									 if((ex.toString().contains("Connection timed out")) || (ex.toString().toLowerCase().contains("connection refused")) || (ex.toString().toLowerCase().contains("connection closed")))
							         {
							          	 Logger.error(LogCategory.SMIS, "Connection Exception, setting _confValid to -1", new Object[]{});
							          	 connectionFailed[0] = -1;
									     return this.perfSink;
							         }
								 }
							 }
							 
						 }
						 // SNIA_MaskingMappingView replaces the associator result with the
						 // parent's references of the result class. Those reference instances
						 // become this node's records.
						 if (node.getNodeName().equals("SNIA_MaskingMappingView")) //$NON-NLS-1$
						 {
							 try
							 {
							 iter = client.references(parentPath, resultClass, null, false, false, null);
							 }
							 catch (Exception ex)
							 {
								 Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Error finding references for" + node.getNodeName(), new Object[]{}); //$NON-NLS-1$
								 if((ex.toString().contains("Connection timed out")) || (ex.toString().toLowerCase().contains("connection refused")) || (ex.toString().toLowerCase().contains("connection closed")))
						         {
						          	 Logger.error(LogCategory.SMIS, "Connection Exception, setting _confValid to -1", new Object[]{});
						          	 connectionFailed[0] = -1;
								     return this.perfSink;
						         }
							 }
						 }
							 
						 // Reached only when the first association call for this node failed and
						 // no earlier iterator exists.
						 if (iter == null) continue;
						 while (iter.hasNext()) {
							 Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Enumerating " + node.getNodeName() + " for " + 
							 				node.getParentName() + " "+parentPath.toString(), new Object[]{}); //$NON-NLS-1$ //$NON-NLS-2$

							 // A new line list for each associated instance; it becomes that
							 // instance's record in instanceRecords.
							 currentRecords  = new ArrayList<String>();
							 CIMInstance assocInstance = (CIMInstance) iter.next();
							 CIMObjectPath cop = assocInstance.getObjectPath();
							 String hash =  Integer.toHexString(cop.hashCode()) ;
							 try
							 {
							 if (hash == null) Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Exception getting Unique Id" +  //$NON-NLS-1$
			        			        " value is still null" , new Object[] {}); //$NON-NLS-1$
							 String value = hash;
				             if (value == null) value = "";

				    		 currentRecords.add("R:"+ entityName +"#"+ value); //$NON-NLS-1$ //$NON-NLS-2$
							 }
					        catch (Exception e)
					        {
					        	Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Exception getting Unique Id" + e.toString() + //$NON-NLS-1$
			        			        " for object" + //$NON-NLS-1$
			        			        ". value is still null" , new Object[] {}); //$NON-NLS-1$
					        }
							 // The parent node must be in nodesByName here; its instanceIds map
							 // supplies the id of the parent record this instance came from.
							 EntityNode parentNode = nodesByName.get(node.getParentName());
							 String matchingNodeName = parentNode.getEntityName();
					         // Every class except drives and pools gets a single "r:" line naming
					         // the parent record.
					         if((!node.getNodeName().equalsIgnoreCase("CIM_DiskDrive")) && (!node.getNodeName().equalsIgnoreCase("CIM_StoragePool")))
					         {
								 String matchingNodeRecordName = parentNode.getInstanceIds().get(instance);						 
								 currentRecords.add("r:"+ matchingNodeName +"#"+matchingNodeRecordName); //$NON-NLS-1$ //$NON-NLS-2$
							 }
							 
							 // A pool's reference line lists the parent record and then every
							 // drive tied to the pool by CIM_ConcreteDependency, each followed by
							 // a comma.
							 if (node.getNodeName().equalsIgnoreCase("CIM_StoragePool")) //$NON-NLS-1$
							 {
								 String matchingNodeRecordName = parentNode.getInstanceIds().get(instance);						 
								 String tempRef = matchingNodeName +"#"+matchingNodeRecordName+","; //$NON-NLS-1$ //$NON-NLS-2$
								 Iterator diskDrives = null;
								 
								 try
								 {
								 // A failure that is not connection-like leaves diskDrives null,
								 // and then the line holds only the parent part.
								 diskDrives = client.associators(cop,"CIM_ConcreteDependency","CIM_DiskDrive",null,null,false,false,null); //$NON-NLS-1$ //$NON-NLS-2$

								 }
								 catch (Exception ex)
						   	     {
									   Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Error finding associators for" + node.getNodeName() + //$NON-NLS-1$
			        			        "for Disk Drive Relations." , new Object[]{}); //$NON-NLS-1$
			        	   	           if((ex.toString().contains("Connection timed out")) || (ex.toString().toLowerCase().contains("connection refused")) || (ex.toString().toLowerCase().contains("connection closed")))
							           {
							        	  Logger.error(LogCategory.SMIS, "Connection Exception, setting _confValid to -1", new Object[]{});
							        	  connectionFailed[0] = -1;
									      return this.perfSink;
							           }
								}
								if(diskDrives == null)
								{
                                    currentRecords.add("r:"+ tempRef);
								}
								else
								{
								 while(diskDrives.hasNext()) 
								 {
									CIMInstance diskDrive = (CIMInstance) diskDrives.next();
									CIMObjectPath diskDrivePath = diskDrive.getObjectPath();
									String diskDriveId = Integer.toHexString(diskDrivePath.hashCode());
									if (diskDriveId ==  null) diskDriveId = "";
									// With parent entity P, parent id 1a and drives hashing to 2b
									// and 3c, the line becomes "r:P#1a,SmisDd#2b,SmisDd#3c,".
									tempRef += "SmisDd#"+diskDriveId+",";
								}
								currentRecords.add("r:"+tempRef);
							  }
							}
							// The object path is kept as an attribute so the record can be traced
							// back to its CIM instance.
							currentRecords.add("a:cimObjectPath=" +cop); //$NON-NLS-1$

							 node.setEntityName(entityName);
		                     // The id is recorded per instance so this node's children can
		                     // reference these records by the same hex value.
		                     instanceIds.put(assocInstance, hash);
							 Set<String> propertySet = node.getProperties().keySet();
							 
							 // defaults, replaced by the extent's own values when present
							 UnsignedInteger16 dRedundancy = new UnsignedInteger16(1);
							 // With these defaults, isRemainingExtent is true only when all three
							 // properties are actually read as 0.
							 UnsignedInteger64 extentStripeLength =  new UnsignedInteger64(new BigInteger("123"));
							 UnsignedInteger16 packageRedundancy = new UnsignedInteger16(1); 
							 

							 for (String propertyName:propertySet) {
								String propertyValue = null;									
								try
								{
									// For CIM_StorageExtent the three redundancy properties are
									// only captured for the isRemainingExtent test. They are never
									// written as record lines, even when missing, because every
									// branch here continues the loop.
									if (node.getNodeName().equalsIgnoreCase("CIM_StorageExtent")) //$NON-NLS-1$
									{
		                	
									CIMProperty<?> prop = assocInstance.getProperty(propertyName);
									if ((propertyName.equalsIgnoreCase("DataRedundancy")) && (prop != null) //$NON-NLS-1$
								         && (prop.getValue() != null)) {
										 dRedundancy =(UnsignedInteger16)prop.getValue();
										 continue;
									} 
									else if ((propertyName.equalsIgnoreCase("ExtentStripeLength")) && (prop != null) //$NON-NLS-1$
										         && (prop.getValue() != null)) {
										     extentStripeLength =(UnsignedInteger64)prop.getValue();
									 	 continue;
									} 
									else if ((propertyName.equalsIgnoreCase("PackageRedundancy")) && (prop != null) //$NON-NLS-1$
									         && (prop.getValue() != null)) {
										  packageRedundancy =(UnsignedInteger16)prop.getValue();
										  continue;
									}
										    
									else if ((propertyName.equalsIgnoreCase("DataRedundancy")) || //$NON-NLS-1$
										       (propertyName.equalsIgnoreCase("ExtentStripeLength")) || //$NON-NLS-1$
											   (propertyName.equalsIgnoreCase("PackageRedundancy")))
										     {
										  continue;
										     }
									}
									
									try
								    {
								         propertyValue = formatPropertyValue(assocInstance, propertyName, node);
								    }
								    catch(Exception e) 
						            {
								    	Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Exception getting "+propertyName+ e.toString() + //$NON-NLS-1$
				        			        			" for object." , new Object[] {}); //$NON-NLS-1$
							        }
								         
							         // A numeric DeviceID is normalised through int parsing, for
							         // example "00042" becomes "42". A value that is not a number,
							         // or does not fit an int, such as "0A1", is kept as it is.
							         if (((node.getNodeName().equalsIgnoreCase("CIM_StorageVolume")) && (propertyName.equalsIgnoreCase("DeviceID")))) { //$NON-NLS-1$ //$NON-NLS-2$
							          String temp = "";
							          try{
							            temp = Integer.toString(Integer.parseInt(propertyValue));

							          }
							          catch (Exception ex)
							          {
							            temp = propertyValue;
							          }
							         this.deviceId = temp;

							        }
								         
									if (node.getNodeName().equalsIgnoreCase("CIM_FCPort")
											&& propertyName.equalsIgnoreCase("PortType")) {
                                     // PortType and LinkTechnology are first formatted as decimal
                                     // text, then parsed back and mapped to names. If the parse
                                     // fails, the catch below leaves the raw number text in place.
                                     UnsignedInteger16 ptype = new UnsignedInteger16(propertyValue);
	                                 propertyValue = valueFormatter.formatPortType(ptype.intValue());
	                                }
									if (node.getNodeName().equalsIgnoreCase("CIM_FCPort")
											&& propertyName.equalsIgnoreCase("LinkTechnology")) {
									 Integer linkTech = new Integer(propertyValue);
									 propertyValue = valueFormatter.formatLinkTechnology(linkTech);
									}
									 if (node.getNodeName().equalsIgnoreCase("CIM_StoragePool")
											&& propertyName.equalsIgnoreCase("EMCTotalRawCapacity")) {
									  // Strips leading zeros, for example "007" becomes "7". A
									  // value above Long.MAX_VALUE throws, and the catch below
									  // keeps the unparsed text.
									  propertyValue = Long.valueOf(propertyValue).toString();										 
									}
								}
								catch(Exception e) 
								{
									Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Exception getting "+propertyName+ e.toString() + //$NON-NLS-1$
											" for object ", new Object[] {}); //$NON-NLS-1$
								}
								try
							    {
							    	// The exception is thrown only to be logged; a null still
							    	// continues and is written as an empty value.
							    	if (propertyValue == null) throw new IllegalStateException(propertyName + " of " + node.getNodeName() + " is still null "); //$NON-NLS-1$ //$NON-NLS-2$
							    	
							    }
							    catch(Exception e) 
							    {
							    	Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Exception getting "+propertyName+ e.toString() + //$NON-NLS-1$
							    			" for object. value is still null" , new Object[] {}); //$NON-NLS-1$
							    }
								String value = propertyValue;
								if (value == null) value = ""; //$NON-NLS-1$

								String recordKey = node.getProperties().get(propertyName);
								currentRecords.add(recordKey + "=" + value); //$NON-NLS-1$
								
								// pools are named after the system name and the pool id
								if (node.getNodeName().equalsIgnoreCase("CIM_StoragePool") && propertyName.equalsIgnoreCase("PoolID")) //$NON-NLS-1$
								{
									// A pool's name combines systemNames[0] and the PoolID, so it
									// includes the package serial only if the CIM_PhysicalPackage
									// child node ran earlier.
									currentRecords.add("a:name="+this.systemNames[0]+"-"+value); //$NON-NLS-1$
								}
								if (node.getNodeName().equalsIgnoreCase("CIM_StorageExtent") && propertyName.equalsIgnoreCase("DeviceID")) //$NON-NLS-1$
								{
									// An extent's name is its DeviceID text.
									currentRecords.add("a:name="+value); //$NON-NLS-1$
								}
							}
							
							// Volume names use the DeviceID captured in the property loop; the
							// "a:name=" line drops the prefix when systemNames[0] is null.
							if(node.getNodeName().equalsIgnoreCase("CIM_StorageVolume")) //$NON-NLS-1$
							{
								 currentRecords.add("O:"+ entityName +"#"+ systemNames[0] + "-" + deviceId); //$NON-NLS-2$
								 currentRecords.add("a:name="+ ((systemNames[0] != null) ? (systemNames[0] + "-") : "") + deviceId); //$NON-NLS-2$

							}
							
							// Marks whether all three captured values are 0, using the defaults
							// when a property was absent.
							if(node.getNodeName().equalsIgnoreCase("CIM_StorageExtent") && (dRedundancy.intValue() == 0) && (packageRedundancy.intValue() == 0) && (extentStripeLength.intValue() == 0)) //$NON-NLS-1$
							{
							    currentRecords.add("a:isRemainingExtent=true"); //$NON-NLS-1$	
							}
							else if (node.getNodeName().equalsIgnoreCase("CIM_StorageExtent")) //$NON-NLS-1$
							{
								currentRecords.add("a:isRemainingExtent=false"); //$NON-NLS-1$	
							}
							nodeElements.add(assocInstance);
							instanceRecords.put(assocInstance, currentRecords);
						}
					 }
					 // The ids map is attached even when no instances were found, but the node is
					 // added to nodeInstances only when at least one record exists. Children of an
					 // empty node therefore never pass the parent check and are not deferred
					 // either.
					 node.setInstanceIds(instanceIds);
					 nodesByName.put(node.getNodeName(),node);
					 if(!(instanceRecords.isEmpty()))
					 {
				     nodeInstances.put(node.getNodeName(),nodeElements);
				     nodeRecords.put(node.getNodeName(), instanceRecords);
					 }
				 }
				 
				 else if (node.getNodeType().equalsIgnoreCase("Child") //$NON-NLS-1$
						 && node.getRelation().equalsIgnoreCase("config")) { //$NON-NLS-1$
					// Child-config node: creates no records of its own. For each parent instance
					// it reads only the first associated instance and appends attribute lines to
					// that parent's existing record list.
					String parentName = node.getParentName(); 
					HashMap<CIMInstance,ArrayList<String>> parentRecords = nodeRecords.get(parentName);
					Iterator iter = null;
					ArrayList<CIMInstance> parentElements = nodeInstances.get(node.getParentName());
					ArrayList<CIMInstance> nodeElements = new ArrayList<CIMInstance>();
					// Every parent instance must have a record in parentRecords; parentList is the
					// same list object stored there, so lines added below show up in the parent's
					// record directly.
					for (CIMInstance instance : parentElements) {
						ArrayList<String> parentList = parentRecords.get(instance);
						CIMObjectPath  parentPath = instance.getObjectPath();
						String assocClass  = node.getAssocClass();
						String resultClass = node.getResultClass();
						String role = node.getRole();
						String resultRole = node.getResultRole();
						try
						{
						 iter = client.associators(parentPath,assocClass,resultClass,role,resultRole,false,false,null);
						}
						catch (Exception ex)
						 {
							 Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Error finding associators for" + node.getNodeName(), new Object[]{}); //$NON-NLS-1$
							 if((ex.toString().contains("Connection timed out")) || (ex.toString().toLowerCase().contains("connection refused")) || (ex.toString().toLowerCase().contains("connection closed")))
					         {
					          	 Logger.error(LogCategory.SMIS, "Connection Exception, setting _confValid to -1", new Object[]{});
					          	 connectionFailed[0] = -1;
							     return this.perfSink;
					         }
						 }
						 // only the first associated instance is used
						 if (iter == null || !iter.hasNext()) continue;
							Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Enumerating " + node.getNodeName() + " for " + //$NON-NLS-1$ //$NON-NLS-2$
								node.getParentName() + " "+parentPath.toString(), new Object[]{}); //$NON-NLS-1$

							// The associated instance is also kept in nodeElements, so a
							// child-perf node under this one iterates these first matches.
							CIMInstance assocInstance = (CIMInstance) iter.next();
							CIMObjectPath cop = assocInstance.getObjectPath();
							Set<String> propertySet = node.getProperties().keySet();
							String extentStripeLengthDefault = null;
							String dataRedundancyDefault = null;
							String packageRedundancyDefault = null;
							String parityLayoutDefault = null;
							for (String propertyName:propertySet){
								String propertyValue = null;
								// CIM_DiskDriveStorageExtent info addition
								if (node.getNodeName().equalsIgnoreCase("CIM_DiskDriveStorageExtent") && //$NON-NLS-1$
								    propertyName.equalsIgnoreCase("ExtentId")) { //$NON-NLS-1$
									// The extent id itself is not recorded. Instead the parent
									// record gets a reference to this extent's hash and to the
									// root id text, for example "r:SmisSe#4d,SmisSs#ff".
									String temp = ""; //$NON-NLS-1$
									 String temp2  = ""; //$NON-NLS-1$
									 String s =  Integer.toHexString(cop.hashCode()) ;
									 if (temp.length() == 0) {
									 	temp += "SmisSe#" +s; //$NON-NLS-1$
									 } else {
										temp2 += ",SmisSe#" +s; //$NON-NLS-1$
										temp += temp2;
									}
									parentList.add("r:"+temp+",SmisSs#"+this.uniqueIds); //$NON-NLS-1$ //$NON-NLS-2$
									continue;
								}  else if (node.getNodeName().equalsIgnoreCase("CIM_StorageCapabilities")//$NON-NLS-1$
								              && (propertyName.equalsIgnoreCase("RaidLevel"))){ //$NON-NLS-1$
									 // When RaidLevel is reached, the capability defaults are read
									 // from this same instance and combined into a single
									 // "a:raidLevel" line. Properties named RaidLevel are skipped
									 // in this inner loop.
									 Set<String> capabilityProperties = node.getProperties().keySet();
									 for (String capabilityProperty:capabilityProperties){
										if (capabilityProperty.equalsIgnoreCase("RaidLevel")) continue;
										try{
											if (capabilityProperty.equalsIgnoreCase("ElementName")) { //$NON-NLS-1$
											propertyValue = formatPropertyValue(assocInstance, capabilityProperty, node);
											}
											}								
										catch(Exception e) 
							            {
								        	Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Exception getting storageCapabiitiesElementName" + e.toString() + //$NON-NLS-1$
				        			        			" for object " + assocInstance, //$NON-NLS-1$
					        			        		new Object[] {}); 
						        	
								        }
										 try{
											if (capabilityProperty.equalsIgnoreCase("ExtentStripeLengthDefault")) { //$NON-NLS-1$
												 extentStripeLengthDefault = formatPropertyValue(assocInstance, capabilityProperty, node);
											}
											}								
										catch(Exception e) 
							            {
								        	extentStripeLengthDefault = null;
								        	Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Exception getting storageCapabiitiesExtentStripeLengthDefault" + e.toString() + //$NON-NLS-1$
				        			        			" for object " + assocInstance, //$NON-NLS-1$
					        			        		new Object[] {}); 
						        	
								        }
										 try{
											if (capabilityProperty.equalsIgnoreCase("DataRedundancyDefault")) { //$NON-NLS-1$
												 dataRedundancyDefault = formatPropertyValue(assocInstance, capabilityProperty, node);
											}
											}								
										catch(Exception e) 
							            {
											dataRedundancyDefault = null;
								        	Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Exception getting storageCapabiitiesDataRedundancyDefault" + e.toString() + //$NON-NLS-1$
				        			        			" for object " + assocInstance, //$NON-NLS-1$
					        			        		new Object[] {}); 
						        	
								        }
										 try{
											if (capabilityProperty.equalsIgnoreCase("PackageRedundancyDefault")) { //$NON-NLS-1$
												 packageRedundancyDefault = formatPropertyValue(assocInstance, capabilityProperty, node);
											}
											}								
										catch(Exception e) 
							            {
											packageRedundancyDefault = null;
								        	Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Exception getting storageCapabiitiesPackageRedundancyDefault" + e.toString() + //$NON-NLS-1$
				        			        			" for object " + assocInstance, //$NON-NLS-1$
					        			        		new Object[] {}); 
						        	
								        }
										 try{ 
											 if (capabilityProperty.equalsIgnoreCase("ParityLayoutDefault")) { //$NON-NLS-1$
												 parityLayoutDefault = formatPropertyValue(assocInstance, capabilityProperty, node);
											}
										}				
										catch(Exception e) 
										{
											parityLayoutDefault = null;
											Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Exception getting storageCapabiitiesParityLayoutDefault" + e.toString() + //$NON-NLS-1$
										        		" for object " + assocInstance, //$NON-NLS-1$
										        		new Object[] {}); 
						        	
										}
										}
									 // A default that is missing or failed to format counts as 0.
									 // A text value that does not parse as a 16-bit unsigned
									 // number throws out to the handler at the end of the method,
									 // and the rest of this node is abandoned.
									 UnsignedInteger16 pLayout;
									 if (parityLayoutDefault != null)
									 {
										  pLayout = new UnsignedInteger16(parityLayoutDefault);
										 
									 }
									 else
									 {
										  pLayout = new UnsignedInteger16(0);
									 
									 }
									 UnsignedInteger16 eStripeLength;
									 if (extentStripeLengthDefault != null)
									 {
										     eStripeLength =  new UnsignedInteger16(extentStripeLengthDefault);
									 	
									 }
									 else
									 {
										    eStripeLength =  new UnsignedInteger16(0);
									 	
									 }
									UnsignedInteger16 pRedundancy;
									 if (packageRedundancyDefault != null)
									 {
										    pRedundancy =  new UnsignedInteger16(packageRedundancyDefault);
									 	
									 }
									 else
									 {
										   pRedundancy =  new UnsignedInteger16(0);
									 	
									 }
									 UnsignedInteger16 dRedundancy;
									 if (dataRedundancyDefault != null)
									 {
										     
										     dRedundancy =  new UnsignedInteger16(dataRedundancyDefault);
									 	
									 }
									 else
									 {
										    dRedundancy =  new UnsignedInteger16(0);
									 	
									 }
									 // With stripe 1, package redundancy 0, data redundancy 1 and
									 // layout 0, this returns "JBOD".
									 String raidLevel =  interpretRaidLevel(eStripeLength.intValue(),pRedundancy.intValue(),dRedundancy.intValue(),pLayout.intValue());
								
									 
									parentList.add("a:"+ "raidLevel" +"="+ raidLevel);
									// The break ends the property loop, so properties that keySet
									// iterates after RaidLevel are not recorded for this instance.
									break;
								} else {
							      try
								  {
								    	propertyValue = formatPropertyValue(assocInstance, propertyName, node);
								  }
								  catch(Exception e) 
				                  {
						        	  Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Exception getting "+propertyName+ e.toString() + //$NON-NLS-1$
					        			        " for object ", new Object[] {}); //$NON-NLS-1$
				                  }
								  // The package serial replaces systemNames[0], which is shared
								  // with the caller and is used for the pool, volume and
								  // drive-package names built later.
								  if (node.getNodeName().equalsIgnoreCase("CIM_PhysicalPackage") && ((propertyName.equalsIgnoreCase("SerialNumber"))))
								     this.systemNames[0] = propertyValue;
								  else if (node.getNodeName().equalsIgnoreCase("CIM_DiskDrivePhysicalPackage") && ((propertyName.equalsIgnoreCase("SerialNumber"))))
                                  {
								    // A missing drive-package serial is named with the word
								    // "empty" so the name line is still produced.
								    if(propertyValue == null)
	                                   {
	                        			propertyValue = "empty";
	                        		   }
								    parentList.add("a:name="+ this.systemNames[0] + "-" + propertyValue); //$NON-NLS-2$
                                  }

								  try
								  {
									if (propertyValue == null) throw new IllegalStateException(propertyName + " of" + node.getNodeName() + "is still null");  //$NON-NLS-1$ //$NON-NLS-2$
								  }
								  catch(Exception e) 
				                   {
						        	 Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Exception getting "+propertyName+ e.toString() + //$NON-NLS-1$
		        			        	" for object" + //$NON-NLS-1$
		        			        	". value is still null" , new Object[] {}); //$NON-NLS-1$
				                    }
				                  String value = propertyValue;
				                  if (value == null) value = ""; //$NON-NLS-1$
					              String recordKey = node.getProperties().get(propertyName);
					              // Every property except the special cases above also produces a
					              // "key=value" line in the parent record, with an empty value
					              // when formatting failed.
					              parentList.add(recordKey + "=" + value); //$NON-NLS-1$
							}
						}
						nodeElements.add(assocInstance);
						// Puts back the same list that was already stored; the list was changed in
						// place.
						parentRecords.put(instance, parentList);
					
					}
					// This node's name maps to the first associated instance of each parent. The
					// parent's records are stored again under the parent's name, not under this
					// node.
					nodeInstances.put(node.getNodeName(),nodeElements);
			        nodeRecords.put(parentName, parentRecords);
				}
				else if (node.getNodeType().equalsIgnoreCase("Child") //$NON-NLS-1$
						 && node.getRelation().equalsIgnoreCase("perf")) { //$NON-NLS-1$
					// Child-perf node: for each parent instance, takes the first associated
					// statistics instance and registers it with the sink. Registration needs both
					// ElementType and InstanceID; if either is missing, it is skipped.
					Iterator iter = null;
					ArrayList<CIMInstance> parentElements = nodeInstances.get(node.getParentName());
					ArrayList<CIMInstance> nodeElements = new ArrayList<CIMInstance>();
					for (CIMInstance instance : parentElements) {
						CIMObjectPath  parentPath = instance.getObjectPath();
						String assocClass  = node.getAssocClass();
						String resultClass = node.getResultClass();
						String role = node.getRole();
						String resultRole = node.getResultRole();
						try
						{
						 iter = client.associators(parentPath,assocClass,resultClass,role,resultRole,false,false,null);
						}
						catch (Exception ex)
						 {
							 Logger.log(LogCategory.SMIS, LogLevel.INFO, "Error finding associators for" + node.getNodeName(), new Object[]{}); //$NON-NLS-1$
							 if((ex.toString().contains("Connection timed out")) || (ex.toString().toLowerCase().contains("connection refused")) || (ex.toString().toLowerCase().contains("connection closed")))
					         {
					          	 Logger.error(LogCategory.SMIS, "Connection Exception, setting _confValid to -1", new Object[]{});
					          	 connectionFailed[0] = -1;
							     return this.perfSink;
					         }
						 }
						 // only the first associated instance is used
						 if (iter == null || !iter.hasNext()) continue;
							Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Enumerating " + node.getNodeName() + " for " + //$NON-NLS-1$ //$NON-NLS-2$
									node.getParentName() + " "+parentPath.toString(), new Object[]{}); //$NON-NLS-1$

							CIMInstance assocInstance = (CIMInstance) iter.next();
							CIMObjectPath cop = assocInstance.getObjectPath();
							
							UnsignedInteger16 elementType = null;
							String instanceId = null;
							try
							{
							// A missing property makes getProperty return null. The resulting
							// exception is logged, and the value stays null, which skips
							// registration.
							CIMProperty prop =  assocInstance.getProperty("ElementType");
						    elementType =(UnsignedInteger16)prop.getValue();
							 
							}
							catch (Exception e)
							{
								Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Exception getting "+ " ElementType " + e.toString() + //$NON-NLS-1$
					        			" for object ", new Object[] {}); //$NON-NLS-1$
							}
							try
							{
								CIMProperty prop =  assocInstance.getProperty("InstanceID");
							    instanceId =(String)prop.getValue();
							}
							catch (Exception e)
							{
								Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "Exception getting "+ " InstanceID " + e.toString() + //$NON-NLS-1$
					        			" for object ", new Object[] {}); //$NON-NLS-1$
							}
							if (instanceId !=null && elementType !=null)
							{
							try
							{
								 // For this entity name, a statistic is tied to a disk drive
								 // rather than to the parent path. Each drive's first
								 // CIM_MediaPresent extent is compared with the parent instance.
								 // This needs CIM_DiskDrive instances to be stored already;
								 // otherwise the loop throws and the catch below logs it.
								 if (entityName.equals("SmisDd")) {
									 for (CIMInstance diskDrive : nodeInstances.get("CIM_DiskDrive")) { //$NON-NLS-1$
										 Iterator extents = client.associators(diskDrive.getObjectPath(), 
												 "CIM_MediaPresent", //$NON-NLS-1$
											     "CIM_StorageExtent", //$NON-NLS-1$
											     "Antecedent",  //$NON-NLS-1$
											     "Dependent", //$NON-NLS-1$
											     false, false, null); //$NON-NLS-1$
										 if (extents.hasNext()) {
											 CIMInstance extent = (CIMInstance) extents.next();
											 // Only a drive whose first extent equals this parent
											 // instance gets the registration, with the drive's
											 // path as the owning path.
											 if (instance.equals(extent)) {
												 this.perfSink.registerAllAttributes(cop, elementType,node.getEntityName(),diskDrive.getObjectPath(),instanceId,this);
											 } 
										 }
									 }  
								 } else {
								 // In all other cases the statistic is registered against the
								 // parent instance's path.
								 this.perfSink.registerAllAttributes(cop, elementType,node.getEntityName(),parentPath,instanceId,this);
								 }
							}
							catch (Exception ex)
							{
								Logger.log(LogCategory.SMIS, LogLevel.ERROR,ExceptionUtil.getStackTrace(ex), new Object[]{});
								if((ex.toString().contains("Connection timed out")) || (ex.toString().toLowerCase().contains("connection refused")) || (ex.toString().toLowerCase().contains("connection closed")))
						         {
					          	  Logger.error(LogCategory.SMIS, "Connection Exception, setting _confValid to -1", new Object[]{});
					          	  connectionFailed[0] = -1;
							      return this.perfSink;
						         }
							}
							
							
							}
					}
				}
			}
			else
			{
				// The parent has no stored instances. The node is remembered by name so its own
				// children can see it has been seen, and it is queued only when its parent is
				// unknown or still queued itself.
				if(!nodesByName.containsKey(node.getNodeName()))
				{
				nodesByName.put(node.getNodeName(), node);
				}
				// A parent that was processed but found no instances is in nodesByName and not
				// queued, so this node is dropped rather than deferred.
				if(!nodesByName.containsKey(node.getParentName()) || remainingNodes.contains(nodesByName.get(node.getParentName())))
				{
				remainingNodes.add(node);
            }
				
		   }
			
        }
		catch(Exception e) 
        {
			Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Exception " + e.toString() + " in nodeData for "+node.getNodeName(), //$NON-NLS-1$ //$NON-NLS-2$
						new Object[] {}); 
		    Logger.log(LogCategory.SMIS, LogLevel.ERROR, ExceptionUtil.getStackTrace(e), new Object[]{});
		    // Any failure in this method is logged; only connection-like failures set the flag
		    // that makes traverseEntity stop.
		    if((e.toString().contains("Connection timed out")) || (e.toString().toLowerCase().contains("connection refused")) || (e.toString().toLowerCase().contains("connection closed")))
	        {
	          	 Logger.error(LogCategory.SMIS, "Connection Exception, setting _confValid to -1",new Object[]{});
	          	 connectionFailed[0] = -1;
			     return this.perfSink;
	        }
        }
		// Always the current sink, which the root config branch may have replaced.
		return this.perfSink;
	}
	public BulkStatsCollector getPerfSink() {
		return perfSink;
	}
	public void setPerfSink(BulkStatsCollector perfSink) {
		this.perfSink = perfSink;
	}
	/**
	 * Maps storage-capability defaults to a RAID label. The checks run in a fixed order, and the
	 * first match wins. Digits are compared as concatenated text, so any argument of 10 or more
	 * makes the strings too long for every text pattern, and only the numeric tests can match.
	 */
	public String interpretRaidLevel(int eStripeLength, int pRedundancy, int dRedundancy, int pLayout)
	{
		Logger.log(LogCategory.SMIS, LogLevel.DEBUG, "In InterpreteRAIDLevel method in SMISEntity class. ",new Object[]{}); //$NON-NLS-1$
		try
		{
		 // For example, package redundancy 2, data redundancy 1 and layout 1 give allThree "211"
		 // and redundancies "21".
		 String allThree = Integer.toString(pRedundancy)+Integer.toString(dRedundancy)+Integer.toString(pLayout);
		 String redundancies = Integer.toString(pRedundancy)+Integer.toString(dRedundancy);
	     
		 // Stripe 1 with package redundancy 1 gives "RAID1"; stripe 1 with "010" gives "JBOD". Any
		 // other stripe-1 case ends as "Unknown" below.
		 if (eStripeLength == 1) {
			   if (pRedundancy == 1) return "RAID1"; //$NON-NLS-1$
			   else if (allThree.compareTo("010") == 0) { //$NON-NLS-1$
				 return "JBOD"; //$NON-NLS-1$
			   }
		 }
		 // Stripe 2 with redundancies "01" gives "RAID0". Package redundancy 1 with data
		 // redundancy 2 or more gives "RAID10/01". This test also applies to larger stripes.
		 if (eStripeLength >= 2) {
			   if (redundancies.compareTo("01") == 0) {//$NON-NLS-1$
				 return "RAID0"; //$NON-NLS-1$
			   } else if (pRedundancy == 1) {
				   if (dRedundancy >= 2) return "RAID10/01"; //$NON-NLS-1$
			   }
		 }
		 if (eStripeLength >= 3)
		 { 
		  if (allThree.compareTo("111") == 0) { //$NON-NLS-1$
		    return "RAID3"; //$NON-NLS-1$
		   } 
		 }
		   if (eStripeLength >= 4) { 
			 if (0 == allThree.compareTo("211"))  { //$NON-NLS-1$
                 return "RAID4DP"; //$NON-NLS-1$
			  }
		   }
		   // Stripes below 3, including 0 for missing defaults, stop here once the earlier tests
		   // have not matched.
		   if (eStripeLength < 3) {
                   return "Unknown"; //$NON-NLS-1$
		   }
		   if (pRedundancy == 2) {
			  if (dRedundancy >= 2) { 
                   return "RAID15/51"; //$NON-NLS-1$
			  }
		   }
		  // Stripe 5 with package redundancy 1, data redundancy 1 and layout 2 gives "112" and
		  // "11", so "RAID5". Package redundancy 2, data redundancy 1 and layout 2 gives "RAID6".
		  if (allThree.compareTo("111") == 0) { //$NON-NLS-1$
		    return "RAID3"; //$NON-NLS-1$
		  } else if ((redundancies.compareTo("11") == 0) && (pLayout > 1)) { //$NON-NLS-1$
		    return "RAID5"; //$NON-NLS-1$
		  } else if ((redundancies.compareTo("21") == 0) && (pLayout > 1)) { //$NON-NLS-1$
		    return "RAID6"; //$NON-NLS-1$
		  }
		  else
			  return "Unknown"; //$NON-NLS-1$
		}
		catch (Exception ex)
		{
			Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Error in InterpreteRAIDLevel method in SMISEntity " +  //$NON-NLS-1$
	  				  				"class. ",new Object[]{}); //$NON-NLS-1$
			// Any exception while matching is logged and treated as an unrecognised level.
			return "Unknown"; //$NON-NLS-1$
		}
	}
}

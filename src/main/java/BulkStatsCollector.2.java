import java.io.BufferedWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.UnsignedInteger16;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.WBEMClient;

public class BulkStatsCollector {

    private Hashtable<String, Hashtable<CIMObjectPath, RateTracker>> perfAttrResourceTables = new Hashtable<String, Hashtable<CIMObjectPath, RateTracker>>();

    private Hashtable<String, RateTracker> attributeEntries = new Hashtable<String, RateTracker>();

    private Hashtable<String, CIMObjectPath> instancePaths = new Hashtable<String, CIMObjectPath>();

    private CIMObjectPath systemPath;

    private WBEMClient client;
    
    private InstanceReader propertyReader = new InstanceReader();

    private Object lock = new Object();

    public static void setAttributeNames(String[] attributeNames) {
        BulkStatsCollector.attributeNames = attributeNames;
    }
    
    public static String[] attributeNames = null;
    
    SmisEntity registrationSource;
    
    public void registerAllAttributes(CIMObjectPath objectPath, UnsignedInteger16 resourceId, String className,
            CIMObjectPath elementPath, String instanceKey, SmisEntity source) {
        
        Logger.log(LogCategory.GENERAL, LogLevel.INFO,
                "Inside CAS_RegisterAllAttributes method for object path " + objectPath.toString(), new Object[0]);
        
        instancePaths.put(instanceKey, objectPath);
        
        registrationSource = source;
        
        attributeNames = registrationSource.entityIds;
        

        for (String attrName : attributeNames) {

            // Response time attributes are only registered for Symm systems
            if (!systemPath.toString().contains("Symm")) {
                if (attrName.equalsIgnoreCase("SPAResponseTime") || attrName.equalsIgnoreCase("SPBResponseTime")) {
                    continue;
                }
            }
            
            registerAttribute(attrName, objectPath, className, elementPath, instanceKey);

        }
    }

    public boolean hasEntry(String attributeName, CIMObjectPath objectPath) {

        synchronized (lock) {
            Integer attributeHash = objectPath.hashCode();
            String key = attributeName + ":" + Integer.toHexString(attributeHash);
            RateTracker entry = attributeEntries.get(key);

            if (entry != null) {
                return true;
            }

            return false;
        }
    }

    public String findEntryPath(String attributeName, CIMObjectPath objectPath) {
        synchronized (lock) {
            Integer hash = new Integer(objectPath.hashCode());

            String key = attributeName + ":" + Integer.toHexString(hash);
            RateTracker value = attributeEntries.get(key);

            if (value == null) {
                return null;
            } else {
                Logger.log(LogCategory.GENERAL, LogLevel.INFO, "Found " + key + "\n\n", new Object[0]);
                return value.getObjectPath().toString();
            }
        }
    }

    public String getEntryValue(String attributeName, CIMObjectPath objectPath) {
        synchronized (lock) {
            RateTracker resourceValues = null;
            Hashtable res_table = perfAttrResourceTables.get(attributeName);
            if (res_table != null) {
                resourceValues = (RateTracker) res_table.get(objectPath);
            } else {
                return "";
            }
            if (resourceValues != null) {
                return resourceValues.getRateList();
            } else {
                return "";
            }
        }
    }

    public void dumpData(Hashtable<String, BufferedWriter> hashTable_fileToObj_manager) {
        synchronized (lock) {
            Logger.log(LogCategory.GENERAL, LogLevel.INFO, "Inside CAS_dumpdata method ", new Object[0]);
            Hashtable<String, Hashtable<CIMObjectPath, RateTracker>> perfAttrResourceTables = BulkStatsCollector.this.perfAttrResourceTables;
            if (perfAttrResourceTables.isEmpty()) {
                Logger.log(LogCategory.GENERAL, LogLevel.INFO,
                        "PerfAttr_to_ResourceList table is empty. Returning from CAS_dumpdata", new Object[0]);
                return;
            }

            Enumeration perfAttrNames = perfAttrResourceTables.keys();
            while (perfAttrNames.hasMoreElements()) {
                String perfAttrName = (String) perfAttrNames.nextElement();
                Hashtable<CIMObjectPath, RateTracker> resourceTable = perfAttrResourceTables.get(perfAttrName);

                if (resourceTable.isEmpty()) {
                    Logger.log(LogCategory.GENERAL, LogLevel.INFO,
                            "resourceTable table is empty. Returning from CAS_dumpdata", new Object[0]);
                    return;
                }

                Enumeration resources = resourceTable.keys();
                while (resources.hasMoreElements()) {
                    CIMObjectPath cimObjPath = (CIMObjectPath) resources.nextElement();
                    RateTracker resourceValues = resourceTable.get(cimObjPath);
                    String dataKey = resourceValues.getElementId() + ":" + perfAttrName;
                    Logger.log(LogCategory.GENERAL, LogLevel.INFO, "dumping data for " + dataKey, new Object[0]);
                    BufferedWriter bufferedWriter = hashTable_fileToObj_manager.get(dataKey);
                    try {
                        Logger.log(LogCategory.GENERAL, LogLevel.INFO, perfAttrName + ":"
                                + resourceValues.elementName + "-" + resourceValues.rateList, new Object[0]);
                        Integer hash = new Integer(resourceValues.objectPath2.hashCode());
                        String hexhash = Integer.toHexString(hash);
                        Logger.log(LogCategory.GENERAL, LogLevel.INFO, resourceValues.getElementId() + "#"
                                + hexhash + "," + resourceValues.rateList + "\n", new Object[0]);
                        bufferedWriter.write(resourceValues.getElementId() + "#" + hexhash + ","
                                + resourceValues.rateList + "\n");
                        resourceValues.resetRate();
                    } catch (Exception ex) {
                        Logger.log(LogCategory.GENERAL, LogLevel.SEVERE, "Exception " + ex.toString()
                                + " in CAS_dumpdata", new Object[0]);
                        Logger.log(LogCategory.GENERAL, LogLevel.SEVERE, ExceptionUtil.getStackTrace(ex),
                                new Object[0]);
                    }
                }
            }
        }
    }

    public void logAndResetEntries() {
        synchronized (lock) {
            Hashtable<String, RateTracker> entriesTable = attributeEntries;
            if (entriesTable.isEmpty()) {
                return;
            }
            Enumeration rateTrackerNames = entriesTable.keys();
            while (rateTrackerNames.hasMoreElements()) {
                String rateTrackerName = (String) rateTrackerNames.nextElement();
                RateTracker rateTracker = entriesTable.get(rateTrackerName);
                Logger.log(LogCategory.GENERAL, LogLevel.INFO, rateTrackerName + "--" + rateTracker.getElementName()
                        + "--" + rateTracker.getRateList(), new Object[0]);
                rateTracker.resetRate();
            }
        }
    }

    public void logEntries() {
        synchronized (lock) {
            Hashtable<String, RateTracker> entriesTable = attributeEntries;
            if (entriesTable.isEmpty()) {
                return;
            }
            Enumeration rateTrackerNames = entriesTable.keys();
            while (rateTrackerNames.hasMoreElements()) {
                String rateTrackerName = (String) rateTrackerNames.nextElement();
                RateTracker rateTracker = entriesTable.get(rateTrackerName);
                Logger.log(LogCategory.GENERAL, LogLevel.INFO, rateTrackerName + "--" + rateTracker.getElementId()
                        + "--" + rateTracker.getRateList(), new Object[0]);
            }
        }
    }
    
    public void collectStatistics() throws WBEMException {
        String elementName = "";
        int elementType = 1;

        CloseableIterator iter = client.execQuery(systemPath, "SELECT * FROM CIM_BlockStorageStatisticalData", "WQL");

        String instanceId;

        while (iter.hasNext()) {
            CIMInstance instance = (CIMInstance) iter.next();
            instanceId = propertyReader.getStringProperty(instance, "InstanceID");
            elementType = propertyReader.getNumberProperty(instance, "ElementType").intValue();

             if (BulkStatsCollector.attributeNames != null) {

                Logger.log(LogCategory.GENERAL, LogLevel.INFO, "Collecting data for " + elementName + " : " + instanceId,
                        new Object[0]);

                for (String attrName : attributeNames) {
                    Logger.log(LogCategory.GENERAL, LogLevel.INFO, "For " + attrName,
                            new Object[0]);

                    collectStatistic(attrName, instance);
                }
            }
        }
    }
    
}

/*
 * Gathers a one-time snapshot of the runtime and component versions. On first use, getInstance
 * builds the single instance. Its constructor reads five JVM system properties, then collects
 * version entries from the core, from the factory providers, and from the card reader, printer and
 * check reader device providers. Both lists are computed once and returned as stored, so later
 * changes in the environment are not reflected.
 */
package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ECLEnvironmentInfo {

    public final static Logger logger = LoggerFactory.getLogger(ECLEnvironmentInfo.class);

    /**
     * These properties are read in this order, and a property the JVM lacks yields an entry whose
     * value is null, since System.getProperty returns null for it.
     */
    private final String[] systemPropertyNames = { "os.arch", "os.name", "os.version", "java.version", "java.vendor" };

    private CommerceFactories factories;
    private List<ECLVersionInfo> componentVersions;
    private List<ECLRuntimeInfo> runtimeInformation;


    private static ECLEnvironmentInfo instance;

    /**
     * factories must be assigned before collectComponentVersions runs, because that method reads
     * it.
     */
    private ECLEnvironmentInfo(CommerceFactories factories) {
        this.factories = factories;
        this.runtimeInformation = collectRuntimeInformation();
        this.componentVersions = collectComponentVersions();
    }

    private List<ECLRuntimeInfo> collectRuntimeInformation() {
        List<ECLRuntimeInfo> result = new ArrayList<ECLRuntimeInfo>();
        for (String sysPropName : systemPropertyNames) {
            result.add(new ECLRuntimeInfo(sysPropName, System.getProperty(sysPropName)));
        }
        return result;
    }

    private List<ECLVersionInfo> collectComponentVersions() {
        Set<List<ECLVersionInfo>> providerVersions = factories.getVersionInfo();
        List<ECLVersionInfo> list = new ArrayList<ECLVersionInfo>();

        // The core entry always comes first, followed by each provider list in the set's iteration
        // order.
        list.add(new ECLVersionInfo("commerce-core", ECLCoreInformation.getVersion()));

        for (List<ECLVersionInfo> versionInfoList : providerVersions) {
            list.addAll(versionInfoList);
        }

        //get card reader info:
        try {
            Set<DeviceProvider<ECLCardReaderInterface>> cardReaders = this.factories.getConvergeCardReaders();
            if (cardReaders != null) {
                for (DeviceProvider<ECLCardReaderInterface> device : cardReaders) {
                    List<ECLVersionInfo> versionInfos = device.getVersionInfos();
                    if (versionInfos != null) {
                        list.addAll(versionInfos);
                    }
                }
            }
        } catch (Exception e) {
            logger.info("failed to get card reader info");
        }

        //get printer info:
        try {
            Set<DeviceProvider<ECLPrinterInterface>> printers = this.factories.getConvergePrinters();
            if (printers != null) {
                for (DeviceProvider<ECLPrinterInterface> device : printers) {
                    List<ECLVersionInfo> versionInfos = device.getVersionInfos();
                    if (versionInfos != null) {
                        list.addAll(versionInfos);
                    }
                }
            }
        } catch (Exception e) {
            logger.info("failed to get printer info");
        }

        //get check reader info:
        try {
            Set<DeviceProvider<ECLCheckReaderInterface>> checkReaders = this.factories.getConvergeCheckReaders();
            if (checkReaders != null) {
                for (DeviceProvider<ECLCheckReaderInterface> device : checkReaders) {
                    List<ECLVersionInfo> versionInfos = device.getVersionInfos();
                    if (versionInfos != null) {
                        list.addAll(versionInfos);
                    }
                }
            }
        } catch (Exception e) {
            logger.info("failed to get check reader info");
        }

        return list;
    }

    public List<ECLVersionInfo> getComponentVersions() {
        return componentVersions;
    }

    public List<ECLRuntimeInfo> getRuntimeInformation() {
        return runtimeInformation;
    }

    /**
     * Matches names case-insensitively and returns the first hit; for example, "OS.NAME" finds the
     * os.name entry. An unknown or null name returns null.
     */
    public ECLRuntimeInfo findRuntimeInformationForName(String name) {
        for (ECLRuntimeInfo info : getRuntimeInformation()) {
            if (info.getName().equalsIgnoreCase(name)) {
                return info;
            }
        }

        return null;
    }

    /**
     * Creates the instance on the first call only; later calls return that same instance and
     * ignore the factories they pass.
     */
    protected static ECLEnvironmentInfo getInstance(CommerceFactories factories) {
        if (instance == null) {
            instance = new ECLEnvironmentInfo(factories);
        }

        return instance;
    }
}

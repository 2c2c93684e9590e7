/*
 * Coordinates this node's active/standby cluster role by loading a clustering connectivity class
 * by name and forwarding cluster operations to it. initialize must run first. It fixes the
 * clustering mode, takes the current control manager from FrameworkManager, creates the
 * connectivity reflectively and gives it this object, so inbound traffic comes back through
 * onMessage. The role starts as STANDBY. setRole keeps the field, the control manager and the
 * OBSERVER_STATUS system property in step. When no connectivity exists, the forwarding methods do
 * nothing and return false, null or zero.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.Date;

import org.w3c.dom.Node;

public class ClusteringManager implements ISystemManager {
    public static final String ACTIVE = "ACTIVE";
    public static final String STANDBY = "STANDBY";
    public static final short CON_STANDBY_MODE = 10;
    public static final short APP_STANDBY_MODE = 20;
    private short clusteringMode = CON_STANDBY_MODE;
    private String config = null;
    /**
     * Null until initialize creates it. It stays null when the named class cannot be found, which
     * turns every delegating method below into a no-op.
     */
    private IClusteringConnectivity connectivity = null;
    /**
     * Starts as STANDBY. Only setRole changes it, so a node whose connectivity loads normally
     * stays standby until something calls setRole.
     */
    private String role = STANDBY;
    private AbstractControlManager frameworkManager = null;

    public void initialize(String p_type, String p_typeInfo, short p_mode, String p_config) {
        config = p_config;

        // Only APP_STANDBY_MODE (20) is kept as given. Any other value, for example 0 or 30, is
        // stored as CON_STANDBY_MODE (10).
        if (p_mode == APP_STANDBY_MODE) {
            clusteringMode = p_mode;
        } else {
            clusteringMode = CON_STANDBY_MODE;
        }

        try {
            // Fetched before the connectivity is built so the ClassNotFoundException path can pass
            // the ACTIVE role on to the control manager through setRole.
            frameworkManager = FrameworkManager.getInstance();

            // p_type must name a class with a public no-argument constructor that implements
            // IClusteringConnectivity. A class that does not implement it fails the cast, and the
            // general catch below only logs that.
            connectivity = (IClusteringConnectivity) Class.forName(p_type).newInstance();
            // The back-reference is set before connectivity.initialize runs, so the connectivity
            // already holds this manager while it initializes.
            connectivity.setClusteringManager(this);
            connectivity.initialize(config);
        } catch (ClassNotFoundException cnfe) {
            // With no connectivity class available, the node takes the ACTIVE role on its own, and
            // connectivity stays null.
            setRole(ACTIVE);
            Trace.writeLog("ClusteringManager", "initialize", StringHandler.getStackTrace(cnfe), (short) 10);
        } catch (Exception e) {
            // Any other failure is only logged, and the role keeps its previous value. If
            // connectivity.initialize itself threw, connectivity is already assigned and the
            // delegating methods still reach it.
            Trace.writeLog("ClusteringManager", "initialize", StringHandler.getStackTrace(e), (short) 10);
        }
    }

    public void setRole(String p_role) {
        role = p_role;
        // The control manager and the OBSERVER_STATUS system property are updated on every call,
        // so other code that reads either one sees the same role as getRole.
        frameworkManager.setRole(p_role);
        System.setProperty("OBSERVER_STATUS", p_role);
    }

    public String getRole() {
        return role;
    }

    public boolean getReadyStandBy() {
        boolean l_result = false;
        if (connectivity != null) {
            l_result = connectivity.getReadyStandBy();
        }
        return l_result;
    }

    public boolean getReadyStandBy(String p_serviceName, String p_modelName) {
        boolean l_result = false;
        if (connectivity != null) {
            l_result = connectivity.getReadyStandBy(p_serviceName, p_modelName);
        }
        return l_result;
    }

    /**
     * @param : String p_message [in]
     * @return : String
     * @desc : For System Message. The message is sent through the clustering connectivity.
     */
    @Override
    public String execute(String p_message) {
        // Outbound system message. It is sent only when a connectivity exists, and null is
        // returned in both cases.
        if (connectivity != null) {
            connectivity.send(p_message);
        }
        return null;
    }

    public void onMessage(String p_message) {
        if (connectivity != null) {
            // Inbound message from the connectivity, handed to the control manager. When no
            // connectivity was created, the message is dropped.
            frameworkManager.execute(p_message);
        }
    }

    public void close() {
        if (connectivity != null) {
            connectivity.close();
        }
    }

    public String getStandbyNetworkInfo() {
        if (connectivity != null) {
            return connectivity.getRemoteNetworkInfo();
        }
        return null;
    }

    public void refreshConfig(String p_config) {
        if (connectivity != null) {
            connectivity.refreshConfig(p_config);
        }
    }

    public short getClusteringMode() {
        return clusteringMode;
    }

    public String getFrameworkID() {
        if (connectivity != null) {
            return connectivity.getFrameworkID();
        }
        return null;
    }

    public String getMemberID() {
        if (connectivity != null) {
            return connectivity.getMemberID();
        }
        return null;
    }

    public void checkAlive(Node p_node) {
        if (connectivity != null) {
            connectivity.checkAlive(p_node);
        }
    }

    public void onSwitchOver(Node p_node) {
        if (connectivity != null) {
            connectivity.onSwitchOver(p_node);
        }
    }

    public void refreshMonitorInfo() {
        if (connectivity != null) {
            connectivity.refreshMonitorInfo();
        }
    }

    public void checkStandByAlive() {
        if (connectivity != null) {
            connectivity.checkStandByAlive();
        }
    }

    public String getMyIP() {
        if (connectivity != null) {
            return connectivity.getMyIP();
        }
        return null;
    }

    public boolean getReadyRoleOver() {
        boolean l_result = false;
        if (connectivity != null) {
            l_result = connectivity.getReadyRoleOver();
        }
        return l_result;
    }

    public void completeTakeOver() {
        if (connectivity != null) {
            connectivity.completeTakeOver();
        }
    }

    public String executeByte(byte[] p_byteMessage) {
        if (connectivity != null) {
            // Byte form of execute. It sends through sendByte and also returns null in every case.
            connectivity.sendByte(p_byteMessage);
        }
        return null;
    }

    public void onMessage(byte[] p_byteMessage) {
        if (connectivity != null) {
            // Byte form of onMessage. It is routed to the control manager's byte execute.
            frameworkManager.execute(p_byteMessage);
        }
    }

    public void setStartTimer(String p_method) {
        if (connectivity != null) {
            connectivity.setStartTimer(p_method);
        }
    }

    public long getDiffDBActTime() {
        if (connectivity != null) {
            // Without a connectivity this reports 0L, the same as a zero time difference.
            return connectivity.getDiffDBActTime();
        }
        return 0L;
    }

    public long getDiffMessageAliveTime() {
        if (connectivity != null) {
            return connectivity.getDiffMessageAliveTime();
        }
        return 0L;
    }

    public Date getDBActTime() {
        if (connectivity != null) {
            return connectivity.getDBActTime();
        }
        return null;
    }

    public Date getMessageAliveTime() {
        if (connectivity != null) {
            return connectivity.getMessageAliveTime();
        }
        return null;
    }

    public void excuteActive() {
        if (connectivity != null) {
            connectivity.excuteActive();
        }
    }
}

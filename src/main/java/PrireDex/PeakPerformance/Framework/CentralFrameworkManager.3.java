package PrireDex.PeakPerformance.Framework;
import PrireDex.PeakPerformance.API.PeakPerformanceMessage;
import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.FWG.FWGManager;
import PrireDex.PeakPerformance.Framework.Config.FWGConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Message.EquipmentModel;
import PrireDex.PeakPerformance.SystemMessage.API.CancelCheckout;
import PrireDex.PeakPerformance.SystemMessage.API.CheckInConfig;
import PrireDex.PeakPerformance.SystemMessage.API.CheckoutConfig;
import PrireDex.PeakPerformance.SystemMessage.API.OpenConfig;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.CompressHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import java.util.Map;
import java.util.jar.Attributes;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CentralFrameworkManager extends AbstractControlManager
{
    private ClusteringManager clusteringManager = null;

    private MonitoringManager monitoringManager = null;

    private String role = "ACTIVE";

    private XmlReader xmlReader = new XmlReader();

    private boolean isRoleOver = false;

    private FWGManager fwgManager = null;

    private Map<String, Object> libVersionInfoMap = null;

    public void initializeFWGManager()
    {
        FWGConfig config = PeakPerformanceConfig.getInstance().getSystemConfig().getFWGConfig();
        if (config == null)
        {
            writeLog("initializeFWGManager", "SYSTEM.FWG configuration is not found!", (short) 10);
            return;
        }
        fwgManager = FWGManager.getInstance();
        fwgManager.initialize(config);
    }

    public void initializeFWGManagerSecond()
    {
        fwgManager = FWGManager.getInstance();
        fwgManager.initializeSecond();
    }

    private String[] getFrameworkManifestVersion()
    {
        this.libVersionInfoMap = this.monitoringManager.checkLibVersion();
        Map<String, Map<String, String>> manifestMap = (Map<String, Map<String, String>>) this.libVersionInfoMap.get("manifest");
        Map<String, String> frameworkManifestInfo = (Map<String, String>) manifestMap.get("PrireDex.PeakPerformance.Framework.jar");
        String[] resultString = { (frameworkManifestInfo != null) ? frameworkManifestInfo.get(Attributes.Name.SPECIFICATION_VERSION.toString()) : "",
                                  (frameworkManifestInfo != null) ? frameworkManifestInfo.get(Attributes.Name.IMPLEMENTATION_VERSION.toString()) : "" };
        return resultString;
    }

    @Override
    public String execute(String p_message)
    {
        String l_result = null;

        String l_serviceId = null;
        String l_target = null;
        String l_methodId = null;

        Node l_root = null;
        Node l_node = null;
        XmlReader l_xmlReader = null;

        if (p_message != null)
        {
            try
            {
                if (p_message.indexOf("<header") != -1)
                {

                    l_xmlReader = new XmlReader(p_message);

                    l_node = l_xmlReader.getNode("/header");

                    String l_headerID = l_xmlReader.getAttribute(l_node, "title");
                    String l_frameworkID = l_xmlReader.getAttribute(l_node, "FRAMEWORK_ID");
                    String l_memberID = l_xmlReader.getAttribute(l_node, "MEMBER_ID");

                    if (l_frameworkID.equals(this.clusteringManager.getFrameworkID()) && !l_memberID.equals(this.clusteringManager.getMemberID()))
                    {
                        l_root = l_xmlReader.getNode(l_node, "/header/service");
                        l_result = execute(getMethod(l_headerID), l_root);
                    }
                }
                else
                {

                    int l_start = -1;
                    int l_end = -1;
                    int l_srchStart = -1;

                    l_start = p_message.indexOf("<service");
                    l_srchStart = l_start;
                    if (l_start != -1)
                    {
                        l_start = p_message.indexOf(" id=\"", l_srchStart);
                        if (l_start != -1)
                        {
                            l_start += 5;
                            l_end = p_message.indexOf("\"", l_start);
                            l_serviceId = p_message.substring(l_start, l_end);
                        }
                        l_start = -1;
                        l_start = p_message.indexOf("target=\"", l_srchStart) + 8;
                        if (l_start != -1)
                        {
                            l_end = p_message.indexOf("\"", l_start);
                            l_target = p_message.substring(l_start, l_end);
                        }

                        l_start = -1;
                        l_start = p_message.indexOf("<method");
                        l_srchStart = l_start;
                        l_start = p_message.indexOf("id=\"", l_srchStart);
                        if (l_start != -1)
                        {
                            l_start += 4;
                            l_end = p_message.indexOf("\"", l_start);
                            l_methodId = p_message.substring(l_start, l_end);
                        }
                    }
                    if (l_serviceId != null && l_serviceId.equals("@SYSTEM"))
                    {
                        if (l_target.equals(this.role))
                        {
                            if (l_methodId != null)
                            {
                                if (l_methodId.equals("DOSYNC"))
                                {
                                    String l_appName = "";
                                    String l_queueName = "";
                                    String l_data = "";
                                    String l_isByteData = "";

                                    l_start = -1;
                                    l_start = p_message.indexOf("<application=\"", l_srchStart);
                                    l_start = p_message.indexOf("name=\"", l_srchStart);
                                    if (l_start != -1)
                                    {
                                        l_start += 6;
                                        l_end = p_message.indexOf("\"", l_start);
                                        l_appName = p_message.substring(l_start, l_end);
                                    }

                                    l_start = -1;
                                    l_start = p_message.indexOf("queueId=\"", l_srchStart);
                                    if (l_start != -1)
                                    {
                                        l_start += 9;
                                        l_end = p_message.indexOf("\"", l_start);
                                        l_queueName = p_message.substring(l_start, l_end);
                                    }

                                    l_start = -1;
                                    l_start = p_message.indexOf("<![CDATA[", l_srchStart);
                                    if (l_start != -1)
                                    {
                                        l_start += 9;
                                        l_end = p_message.indexOf("]]>", l_start);
                                        l_data = p_message.substring(l_start, l_end);
                                    }

                                    l_start = -1;
                                    l_start = p_message.indexOf("isByte=\"", l_srchStart);
                                    if (l_start != -1)
                                    {
                                        l_start += 8;
                                        l_end = p_message.indexOf("\"", l_start);
                                        l_isByteData = p_message.substring(l_start, l_end);
                                    }

                                    if (l_isByteData.toUpperCase().equals("Y"))
                                    {
                                        byte[] l_compressed = StringHandler.toBytes(l_data);
                                        byte[] l_bytedata = CompressHandler.decompress(l_compressed);
                                        byte[] l_mark = new byte[1];

                                        System.arraycopy(l_bytedata, 0, l_mark, 0, 1);
                                        if (l_mark[0] == '=' && clusteringManager.getRole().equals("STANDBY"))
                                        {
                                            clusteringManager.onMessage(l_bytedata);
                                        }
                                    }
                                    else
                                    {
                                        doSync(l_appName, l_queueName, l_data);
                                    }
                                }
                                else if (l_methodId.equals("REQUESTSYNC"))
                                {
                                    String l_appName = "";
                                    String l_queueName = "";
                                    String l_data = "";

                                    l_start = -1;
                                    l_start = p_message.indexOf("<application=\"", l_srchStart);
                                    l_start = p_message.indexOf("name=\"", l_srchStart);
                                    if (l_start != -1)
                                    {
                                        l_start += 6;
                                        l_end = p_message.indexOf("\"", l_start);
                                        l_appName = p_message.substring(l_start, l_end);
                                    }

                                    l_start = -1;
                                    l_start = p_message.indexOf("queueId=\"", l_srchStart);
                                    if (l_start != -1)
                                    {
                                        l_start += 9;
                                        l_end = p_message.indexOf("\"", l_start);
                                        l_queueName = p_message.substring(l_start, l_end);
                                    }

                                    l_start = -1;
                                    l_start = p_message.indexOf("<![CDATA[", l_srchStart);
                                    if (l_start != -1)
                                    {
                                        l_start += 9;
                                        l_end = p_message.indexOf("]]>", l_start);
                                        l_data = p_message.substring(l_start, l_end);
                                    }
                                    requestSync(l_appName, l_queueName, l_data);
                                }
                                else if (l_methodId.equals("CANCELSWITCHOVER"))
                                {
                                    l_xmlReader = new XmlReader();

                                    l_root = l_xmlReader.getNode(p_message, "/service");
                                    l_result = execute(getMethod(l_methodId), l_root);
                                }
                                else if (l_methodId.equals("SYSTEMDOWN"))
                                {
                                    l_start = -1;

                                    l_start = p_message.indexOf("roleOver=\"");
                                    if (l_start != -1)
                                    {
                                        String l_isRoleOver = null;
                                        l_start += 10;
                                        l_end = p_message.indexOf("\"", l_start);
                                        l_isRoleOver = p_message.substring(l_start, l_end);

                                        if (l_isRoleOver.equalsIgnoreCase("Y"))
                                        {
                                            this.isRoleOver = true;
                                        }
                                        else
                                        {
                                            this.isRoleOver = false;
                                        }

                                    }

                                    l_xmlReader = new XmlReader();
                                    l_root = l_xmlReader.getNode(p_message, "/service");
                                    l_result = execute(getMethod(l_methodId), l_root);
                                }
                                else if (l_methodId.equals("REQUESTDATASYNC"))
                                {
                                    sendRequestDataSync(p_message);
                                }
                                else if (l_methodId.equals("REPLYDATASYNC"))
                                {
                                    replyDataSync(p_message);
                                }
                                else if (l_methodId.equals("REFRESH_EQUIPMENT"))
                                {
                                    String l_tfid = "";

                                    l_start = -1;

                                    l_start = p_message.indexOf("tfid=\"");

                                    if (l_start != -1)
                                    {
                                        l_start += 6;
                                        l_end = p_message.indexOf("\"", l_start);
                                        l_tfid = p_message.substring(l_start, l_end);
                                    }

                                    l_result = processEquipmentRefresh(l_tfid);
                                }
                                else
                                {
                                    l_xmlReader = new XmlReader();
                                    l_root = l_xmlReader.getNode(p_message, "/service");
                                    l_result = execute(getMethod(l_methodId), l_root);
                                }
                            }
                            else
                            {
                                l_xmlReader = new XmlReader();
                                l_root = l_xmlReader.getNode(p_message, "/service");
                                l_result = execute(getMethod(l_methodId), l_root);
                            }
                        }
                        else if (l_target.equals("SAMECLUSTER"))
                        {
                            l_xmlReader = new XmlReader();
                            l_root = l_xmlReader.getNode(p_message, "/service");
                            l_result = execute(getMethod(l_methodId), l_root);
                        }
                        else
                        {
                            writeLog("execute", "Command message execute failed! This framework status is " + this.role + ". But messages target is " + l_target + ". Message is below.\n" + p_message, (short) 10);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                writeLog("execute", StringHandler.getStackTrace(e), (short) 10);
            }
        }

        return l_result;
    }

    private String processEquipmentRefresh(String p_tfid)
    {
        String l_result = null;

        PeakPerformanceMessage l_refreshMessage = new PeakPerformanceMessage("EQUIPMENT_REFRESH");
        l_refreshMessage.setServiceID("@SERVICE");
        l_refreshMessage.setTarget(getFrameworkID());

        if (p_tfid == null || p_tfid.equals(""))
        {
            l_refreshMessage.setError("Refresh eauipment is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid.");

            writeLog("processEquipmentRefresh", "Refresh eauipment is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid.", (short) 10);
        }
        else
        {
            if (p_tfid.equals(this.getFrameworkID()) && this.role.equals("ACTIVE"))
            {
                try
                {
                    EquipmentModel.getInstance().refreshEquipmentModel();
                }
                catch (Exception e)
                {
                    l_refreshMessage.setError("Refresh eauipment is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid.");
                }
            }
            else
            {
                l_refreshMessage.setError("Refresh eauipment is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid or framework's Role.");
                writeLog("processEquipmentRefresh", "Refresh eauipment is Fail! this framework fid is " + getFrameworkID() + ", Check messages tfid or framework's Role.", (short) 10);
            }
        }

        l_result = l_refreshMessage.ToReplyString();

        return l_result;
    }

    private String execute(short p_method, Node p_node)
    {
        String l_result = null;
        String l_reply = "N";
        Node l_node = null;

        switch (p_method)
        {
            // REQUEST ROLEOVER / SWITCHOVER
            case 1:
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
                if (this.isRoleOver)
                {
                    requestRoleOver(p_node);
                }
                else
                {
                    requestSwitchover(p_node);
                }
                break;

            // ROLEOVER & SWITCHOVER, or TAKE OVER when not replied
            case 2:
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
                l_node = XmlReader.selectNode(p_node, "/service/method");
                l_reply = XmlReader.selectAttribute(l_node, "reply");
                if (l_reply.equals("Y"))
                {
                    if (this.isRoleOver)
                    {
                        processRoleOver();
                    }
                    else
                    {
                        processSwitchover();
                    }
                }
                else
                {
                    processTakeOver();
                }
                break;

            // START APPLICATION
            case 4:
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
                l_result = processStartApplication(p_node);
                break;

            // START APPLICATION MANAGER
            case 5:
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
                l_result = processStartApplicationManager(p_node);
                break;

            // SYSTEM DOWN, or COMPLETE TAKE OVER when not replied
            case 6:
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
                l_node = XmlReader.selectNode(p_node, "/service/method");
                l_reply = XmlReader.selectAttribute(l_node, "reply");
                if (l_reply.equals("Y"))
                {
                    if (this.isRoleOver)
                    {
                        changeStandby();
                    }
                    else
                    {
                        systemDown();
                    }
                }
                else
                {
                    processCompleteTakeOver();
                }
                break;

            case 7:
                l_result = forceSystemDown(p_node);
                break;

            case 11:
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
                initializeActiveByFailover();
                break;

            case 12:
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
                l_result = initializeActiveByNewFailover(p_node);
                break;

            case 13:
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 10);
                l_result = changeStandbyByNewfailover(p_node);
                break;

            case 33:
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 20);
                cancelTakeOver(p_node);
                break;

            case 41:
                writeLog("execute", XmlReader.toString((Element) p_node), (short) 20);
                l_result = refreshContextService(p_node);
                break;

            case 101:
                l_result = openConfigProcess(p_node);
                break;

            case 102:
                l_result = checkoutConfig(p_node);
                break;

            case 103:
                l_result = checkinConfig(p_node);
                break;

            case 104:
                l_result = cancelCheckout(p_node);
                break;

            case 105:
                l_result = applyConfig(p_node);
                break;

            case 106:
                l_result = refreshConfig(p_node);
                break;

            case 121:
                l_result = maintApplication(p_node);
                break;

            case 131:
                l_result = maintConnectivity(p_node);
                break;

            case 141:
                l_result = maintLogger(p_node);
                break;

            case 210:
                l_result = clearApplicationQueue(p_node);
                break;

            case 211:
                l_result = refershThread(p_node);
                break;

            case 310:
                l_result = applySwitchOverConfig(p_node);
                break;

            case 320:
                clusteringManager.checkStandByAlive();
                break;

            case 401:
                onSwitchOver(p_node);
                break;

            case 402:
                maintMonitor(p_node);
                break;

            default:
                break;
        }
        return l_result;
    }

    @Override
    public void checkAlive(Node p_node)
    {
        if (clusteringManager != null)
        {
            clusteringManager.checkAlive(p_node);
        }
    }

    private void maintMonitor(Node p_node)
    {
    }

    private void onSwitchOver(Node p_node)
    {
        this.clusteringManager.onSwitchOver(p_node);
    }

    private void writeLog(String p_functionName, String p_message, short p_mode)
    {
        Trace.writeLog("CentralFrameworkManager", p_functionName, p_message, p_mode);
    }

    private void writeLogConsole(String p_functionName, String p_message, short p_mode)
    {
        Trace.writeLogConsole("CentralFrameworkManager", p_functionName, p_message, p_mode);
    }

    private String openConfigProcess(Node p_node)
    {
        String l_tfid = null;
        OpenConfig l_openConfig = null;
        String l_source = null;

        l_tfid = xmlReader.getAttribute(p_node, "tfid");
        l_source = xmlReader.getAttribute(p_node, "source");

        String l_tmid = xmlReader.getAttribute(p_node, "tmid");
        String l_target = xmlReader.getAttribute(p_node, "target");


        if ("ACTIVE".equals(this.role))
        {
            if(l_tfid == null || l_tfid.equals(""))
            {
                l_openConfig = new OpenConfig();
                l_openConfig.setError("Open config is Fail! this framework fid is incorrect , Check messages tfid.");
                writeLog("openConfigProcess", "Open config is Fail! this framework fid is incorrect, Check messages tfid.", (short) 10);
            }
            else
            {
                if(l_tfid.equals(getFrameworkID()))
                {
                    if ("ACTIVE".equals(l_target))
                    {
                        l_openConfig = openConfig(l_source);
                    }
                    else if(!"STANDBY".equals(l_target))
                    {
                        l_openConfig = new OpenConfig();
                        l_openConfig.setError("Open config is Fail! l_target is "+ l_target  +", Check messages target.");
                        writeLog("openConfigProcess", "Open config is Fail! l_target is "+l_target+", Check messages target.", (short) 10);
                    }
                }
            }
        }
        else if ("STANDBY".equals(this.role))
        {
            if ("STANDBY".equals(l_target))
            {
                if (l_tfid.equals(getFrameworkID()))
                {
                    if ("*".equals(l_tmid) || l_tmid.equals(getMemeberID()))
                    {
                        l_openConfig = openConfig(l_source);
                    }
                }
            }
        }

        if (l_openConfig == null)
        {
            return null;
        }

        l_openConfig.setSource(l_source);
        l_openConfig.setTarget(this.role);
        
        l_openConfig.setTargetFid(l_tfid);
        l_openConfig.setTargetMid(l_tmid);

        return l_openConfig.ToReplyString();
    }

    private OpenConfig openConfig(String l_source)
    {
        OpenConfig l_openConfig = new OpenConfig();
        try
        {
            PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
            l_config.reloadDBConfig();
            writeLog("openConfig", "Open Config Success!\t Source : " + l_source, (short) 10);
        }
        catch (Exception e)
        {
            l_openConfig.setError(StringHandler.getStackTrace(e));
        }
        return l_openConfig;
    }

    private String checkoutConfig(Node p_node)
    {
        String l_result = null;
        CheckoutConfig l_checkoutConfig = null;
        Node l_node = null;

        try
        {
            l_node = XmlReader.selectNode(p_node, "/service/method");
            l_checkoutConfig = new CheckoutConfig();
            l_checkoutConfig.parse(xmlReader, l_node);
            PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
            try
            {
                l_config.checkoutConfiguration(l_checkoutConfig.getUserName(), l_checkoutConfig.getReportTime());
            }
            catch (PeakPerformanceException e)
            {
                l_checkoutConfig.setError(e.getDetailMessage());
            }
            l_result = l_checkoutConfig.ToReplyString();
        }
        catch (Exception e)
        {
        }
        return l_result;
    }

    private String cancelCheckout(Node p_node)
    {
        String l_result = null;
        CancelCheckout l_cancelCheckout = null;
        Node l_node = null;

        try
        {
            l_node = XmlReader.selectNode(p_node, "/service/method");
            l_cancelCheckout = new CancelCheckout();
            l_cancelCheckout.parse(xmlReader, l_node);
            PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
            try
            {
                l_config.cancelCheckout(l_cancelCheckout.getUserName());
            }
            catch (PeakPerformanceException e)
            {
                l_cancelCheckout.setError(e.getDetailMessage());
            }
            l_result = l_cancelCheckout.ToReplyString();
        }
        catch (Exception e)
        {
        }
        return l_result;
    }

    private String checkinConfig(Node p_node)
    {
        String l_result = null;
        CheckInConfig l_checkinConfig = null;
        Node l_node = null;

        try
        {
            l_node = XmlReader.selectNode(p_node, "/service/method");
            l_checkinConfig = new CheckInConfig();
            l_checkinConfig.parse(xmlReader, l_node);
            PeakPerformanceConfig l_config = PeakPerformanceConfig.getInstance();
            try
            {
                l_config.checkinConfiguration(l_checkinConfig.getUserName(), l_checkinConfig.getConfiguration());
            }
            catch (PeakPerformanceException e)
            {
                l_checkinConfig.setError(e.getDetailMessage());
            }
            l_result = l_checkinConfig.ToReplyString();
        }
        catch (Exception e)
        {
        }
        return l_result;
    }


}

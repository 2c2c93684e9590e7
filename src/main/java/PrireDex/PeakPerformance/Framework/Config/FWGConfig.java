/*
 * Holds framework settings read from a GeneralConfig: an enable flag, three intervals and test
 * options. The intervals are configured in seconds and stored in milliseconds. initialize
 * overwrites the defaults only for properties that are present and non-blank, and it logs a
 * missing interval only when the flag is enabled. Test percentages are accepted only from 1 to
 * 100; other values, and any that fail to parse, leave the current value in place.
 */
package PrireDex.PeakPerformance.Framework.Config;

import PrireDex.PeakPerformance.Trace;

import org.w3c.dom.Node;

/**
 * FWG configuration
 */
public class FWGConfig extends AbstractConfigInfo {
    private boolean useYn                   = false;
    /**
     * Defaults in milliseconds: 60, 30 and 7 seconds.
     */
    private long    modelingInterval        = 1000L * 60;
    private long    wfCheckInterval         = 1000L * 30;
    private long    wfWarnExetime           = 1000L * 7;
    /**
     * Both percentages default to 0, and initialize replaces them only with values from 1 to 100.
     */
    private int     testBrokenReceiveMessagePercentage = 0;
    private int     testBrokenSendMessagePercentage    = 0;
    private boolean testBrokenCfgupdateMessage         = false;
    
    public FWGConfig() {
        super("FWGConfig");
    }

    public void initialize(GeneralConfig generalConfig) {
        // A null config leaves every field at its current value and binds no config.
        if (generalConfig == null)
            return;
        setGeneralConfig(generalConfig);

        String tempValue = null;

        tempValue = generalConfig.getProperty("USE_YN");
        // Only "Y" in either case, after trimming, enables the flag. " y " gives true, while "YES"
        // or an empty value gives false.
        if (tempValue != null && !"".equals(tempValue.trim()) && "Y".equalsIgnoreCase(tempValue.trim())) {
            useYn = true;
        } else {
            useYn = false;
        }

        tempValue = generalConfig.getProperty("MODELING_INTERVAL");
        if (tempValue != null && !"".equals(tempValue.trim())) {
              // The untrimmed text is parsed as seconds and multiplied by 1000, so "90" becomes
              // 90000 ms. Text that is not a plain integer, including padded text such as " 90",
              // throws NumberFormatException out of initialize, and the settings after it are not
              // read.
              modelingInterval = Integer.parseInt(tempValue) * 1000;
        } else if (useYn) {
	        Trace.writeLogConsole(FWGConfig.class.getSimpleName(), "initialize", 
	                "SYSTEM.FWG.MODELING_INTERVAL is not configured! Set to default 60 seconds.", (short) 10);
        }
        
        tempValue = generalConfig.getProperty("WF_CHECK_INTERVAL");
        if (tempValue != null && ! "".equals(tempValue.trim())) {
              wfCheckInterval = Integer.parseInt(tempValue) * 1000;
        } else if (useYn) {
              Trace.writeLogConsole(FWGConfig.class.getSimpleName(), "initialize", 
                      "SYSTEM.FWG.WF_CHECK_INTERVAL is not configured! Set to default 30 seconds.", (short) 10);            
        }
        
        tempValue = generalConfig.getProperty("WF_WARN_EXETIME");
        if (tempValue != null && !"".equals(tempValue.trim())) {
            wfWarnExetime = Integer.parseInt(tempValue) * 1000;
        } else if (useYn) {
            Trace.writeLogConsole(FWGConfig.class.getSimpleName(), "initialize", 
                    "SYSTEM.FWG.WF_WARN_EXETIME is not configured! Set to default 7 seconds.", (short) 10);
        }
        
        // test option 
        tempValue = generalConfig.getProperty("TEST_BROKEN_RECEIVE_MESSAGE");
        if (tempValue != null && !"".equals(tempValue.trim())) {
            try {
                int tempInt = Integer.parseInt(tempValue);
                // Accepts 1 to 100 only. "50" is stored, while "0" or "150" leaves the previous
                // value, and non-numeric text is ignored by the empty catch.
                if (tempInt > 0 && tempInt < 101) {
                    testBrokenReceiveMessagePercentage = Integer.parseInt(tempValue);
                }                
            } catch (Exception e){};
        }

        tempValue = generalConfig.getProperty("TEST_BROKEN_SEND_MESSAGE");
        if (tempValue != null && !"".equals(tempValue.trim())) {
            try {
                int tempInt = Integer.parseInt(tempValue);
                if (tempInt > 0 && tempInt < 101) {
                    testBrokenSendMessagePercentage = Integer.parseInt(tempValue);
                }                
            } catch (Exception e){};
        }

        
        tempValue = generalConfig.getProperty("TEST_BROKEN_CFGUPDATE_MESSAGE");
        if (tempValue != null && !"".equals(tempValue.trim())) {
            try {
                // parseBoolean does not throw. It yields true only for "true" in any case, so
                // "yes" or "1" sets false.
                testBrokenCfgupdateMessage = Boolean.parseBoolean(tempValue);
            } catch (Exception e){};
        }
    }

    public GeneralConfig parse(Node node) {
        return null;
    }

    public boolean isUseYn() {
        return useYn;
    }

    public long getModelingInterval() {
        return modelingInterval;
    }
    
    public long getWfCheckInterval() {
        return wfCheckInterval;
    }
    
    public long getWfWarnExetime() {
        return wfWarnExetime;
    }

    public int getTestBrokenReceiveMessagePercentage() {
        return testBrokenReceiveMessagePercentage;
    }

    public int getTestBrokenSendMessagePercentage() {
        return testBrokenSendMessagePercentage;
    }

    public boolean isTestBrokenCfgupdateMessage() {
        return testBrokenCfgupdateMessage;
    }
    
    public String toString() {

        // Intervals are shown in whole seconds by integer division, and the test options are left
        // out.
        return "USE_YN : " + (useYn ? "Y" : "N") + ", MODELING_INTERVAL : " + modelingInterval / 1000 + "sec, WF_CHECK_INTERVAL : "
                + wfCheckInterval / 1000 + "sec, WF_WARN_EXETIME : " + wfWarnExetime / 1000 + "sec";
    }
}

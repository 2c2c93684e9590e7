/*
 * Carries seven descriptive strings, set only in the constructor and read back through getters.
 */
package PrireDex.PeakPerformance.Message;

public class VersionInfo {
    private String name = null;
    private String vendor = null;
    private String impTitle = null;
    private String impVersion = null;
    private String impTime = null;
    private String createBy = null;
    private String path = null;

    /**
     * Argument order is name, vendor, impVersion, impTime, impTitle, createBy, path, which differs
     * from the field order. Swapping adjacent string arguments still compiles and silently stores
     * the values in the wrong fields.
     */
    public VersionInfo(String p_name, String p_vendor, String p_impVersion,
        String p_impTime, String p_impTitle, String p_createBy, String p_path) {
        this.name = p_name;
        this.vendor = p_vendor;
        this.impVersion = p_impVersion;
        this.impTime = p_impTime;
        this.impTitle = p_impTitle;
        this.createBy = p_createBy;
        this.path = p_path;
    }

    public String getImpTime() {
        return this.impTime;
    }

    public String getImpTitle() {
        return this.impTitle;
    }

    public String getImpVersion() {
        return this.impVersion;
    }

    public String getVendor() {
        return this.vendor;
    }

    public String getCreateBy() {
        return this.createBy;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }
}

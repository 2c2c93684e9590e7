/*
 * Holds a model's fixed name plus optional base and config model names. Those two start empty and
 * are stored as empty strings when set to null, so their getters never return null. Replies are
 * reported as not required.
 */
package PrireDex.PeakPerformance.Application;

public abstract class AbstractModel implements IModel
{
    private final String modelName;
    private String baseModelName = "";
    private String configModelName = "";

    protected AbstractModel(String p_modelName)
    {
        this.modelName = p_modelName;
    }

    @Override
    public String getModelName()
    {
        return this.modelName;
    }

    @Override
    public boolean isRequiredReply()
    {
        return false;
    }

    @Override
    public String getBaseModelName()
    {
        return this.baseModelName;
    }

    public void setBaseModelName(String p_baseModelName)
    {
        this.baseModelName = (p_baseModelName == null ? "" : p_baseModelName);
    }

    @Override
    public String getConfigModelName()
    {
        return this.configModelName;
    }

    public void setConfigModelName(String p_configModelName)
    {
        this.configModelName = (p_configModelName == null ? "" : p_configModelName);
    }
}

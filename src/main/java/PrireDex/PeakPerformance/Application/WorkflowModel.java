/*
 * A model whose reply requirement is a settable flag that defaults to true.
 */
package PrireDex.PeakPerformance.Application;

public class WorkflowModel extends AbstractModel {

    private boolean requiredReply = true;

    public WorkflowModel(String p_name) {
        super(p_name);
    }

    public void setRequiredReply(boolean p_required) {
        requiredReply = p_required;
    }

    @Override
    public boolean isRequiredReply() {
        return requiredReply;
    }
}

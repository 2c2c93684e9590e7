// Stand-in for the XML-workflow engine (PrireDex.Workflow.Activity.Variable): a workflow variable; only the VALUE
// kind (one value, no array) exists here.
package PrireDex.Workflow.Activity;

public class Variable
{
	public enum VariableType { VALUE }

	public enum VariableDatatype { STRING, FLOAT, BOOLEAN }

	private final String value;

	public Variable(VariableType p_type, Object p_name, String p_value, Object p_values, VariableDatatype p_datatype)
	{
		value = p_value;
	}

	public boolean isArray()
	{
		return false;
	}

	public int getArraySize()
	{
		return 1;
	}

	public String getValue()
	{
		return value;
	}

	public String getValue(int p_index)
	{
		return value;
	}

	public long getValueAsInt()
	{
		return (long) Double.parseDouble(value);
	}

	@Override
	public String toString()
	{
		return value;
	}
}

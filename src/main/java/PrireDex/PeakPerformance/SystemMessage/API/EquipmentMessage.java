package PrireDex.PeakPerformance.SystemMessage.API;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;

/** Base of the @MONITOR equipment queries: reads every row of the equipment table (eqp_id, model_name). */
abstract class EquipmentMessage extends AbstractSystemMessage
{
	private static final String JOB = "EQUIPMENT_QUERY";
	private String sourceName = null;
	String modelFieldName = "model_name";

	EquipmentMessage(String p_methodId)
	{
		super("@MONITOR", p_methodId);
	}

	public void setSourceName(String p_name)
	{
		sourceName = p_name;
	}

	public void setEquipmentModelFieldName(String p_name)
	{
		modelFieldName = p_name;
	}

	/** Reads the equipment table (default equipment_mst_pp) of the data source (default one when empty). */
	public void query(String p_dasName) throws Exception
	{
		// A null or empty name opens the default data source.
		DAS2 l_das = p_dasName == null || p_dasName.equals("") ? new DAS2() : new DAS2(p_dasName);
		try
		{
			String l_table = sourceName == null || sourceName.equals("") ? "equipment_mst_pp" : sourceName;
			// Every row is read, whatever the model; add filters them. Rows add to what earlier
			// calls collected, as nothing is cleared.
			l_das.select(JOB, QueryManager.getInstance().getSelectEquipmentModelList(l_table), new QueryParameter());
			while (l_das.next(JOB))
			{
				add(l_das.getRecord(JOB));
			}
		}
		finally
		{
			// Closes the data source even when select or add throws.
			l_das.close();
		}
	}

	abstract void add(DBRecord p_record);
}

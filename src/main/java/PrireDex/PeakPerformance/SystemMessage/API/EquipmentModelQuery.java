/*
 * Gathers the distinct model names from the rows that query reads and writes them, sorted, as the
 * reply body.
 */
package PrireDex.PeakPerformance.SystemMessage.API;

import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import java.util.TreeSet;

/** @MONITOR EQUIPMENT_MODEL_QUERY: the reply lists the equipment models, <model name/> each. */
public class EquipmentModelQuery extends EquipmentMessage
{
	public static final String EQUIPMENT_MODEL_QUERY = "EQUIPMENT_MODEL_QUERY";
	/**
	 * The TreeSet drops duplicates and sorts, so rows with models B, A, B give two elements, A
	 * then B.
	 */
	private final TreeSet<String> models = new TreeSet<String>();

	public EquipmentModelQuery()
	{
		super(EQUIPMENT_MODEL_QUERY);
	}

	public String ToReplyString(String p_error)
	{
		// A null error becomes empty, so the reply still carries an error attribute.
		setError(p_error == null ? "" : p_error);
		return ToReplyString();
	}

	@Override
	void add(DBRecord p_record)
	{
		String l_model = p_record.getValue(modelFieldName);
		if (l_model != null)
		{
			models.add(l_model);
		}
	}

	@Override
	void writeBody(XmlTextWriter p_writer)
	{
		for (String l_model : models)
		{
			p_writer.startElement("model");
			p_writer.setAttribute("name", l_model);
			p_writer.endElement();
		}
	}
}

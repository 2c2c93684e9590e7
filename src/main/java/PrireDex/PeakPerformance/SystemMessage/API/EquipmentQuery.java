/*
 * Keeps the equipment rows that query reads whose model fits the one parse takes from the request,
 * and writes their id and model, sorted by id, as the reply body.
 */
package PrireDex.PeakPerformance.SystemMessage.API;

import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;
import PrireDex.PeakPerformance.Utility.Xml.XmlTextWriter;

import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Node;

/** @MONITOR EQUIPMENT_QUERY: <method model="..."/> (all models when empty); the reply lists <equipment id model/>. */
public class EquipmentQuery extends EquipmentMessage
{
	public static final String EQUIPMENT_QUERY = "EQUIPMENT_QUERY";
	/**
	 * Keyed by equipment id, so a repeated id keeps the model of the last matching row.
	 */
	private final TreeMap<String, String> equipments = new TreeMap<String, String>();
	private String idFieldName = "eqp_id";
	private String model = "";

	public EquipmentQuery()
	{
		super(EQUIPMENT_QUERY);
	}

	public void parse(XmlReader p_reader, Node p_node)
	{
		// Without parse the filter stays empty and every model is kept.
		model = getAttribute(p_node, "model");
	}

	public void setEquipmentIdFieldName(String p_name)
	{
		idFieldName = p_name;
	}

	@Override
	void add(DBRecord p_record)
	{
		String l_id = p_record.getValue(idFieldName);
		String l_model = p_record.getValue(modelFieldName);
		// Rows without an id are dropped; an empty filter keeps every other row, otherwise the
		// model must match exactly, and a null model is stored as empty.
		if (l_id != null && (model.equals("") || model.equals(l_model)))
		{
			equipments.put(l_id, l_model == null ? "" : l_model);
		}
	}

	@Override
	void writeBody(XmlTextWriter p_writer)
	{
		for (Map.Entry<String, String> l_equipment : equipments.entrySet())
		{
			p_writer.startElement("equipment");
			p_writer.setAttribute("id", l_equipment.getKey());
			p_writer.setAttribute("model", l_equipment.getValue());
			p_writer.endElement();
		}
	}
}

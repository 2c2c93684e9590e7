package PrireDex.PeakPerformance.Utility;

import java.io.IOException;

/**
 * The serialized form of an object as hex text, for writing it to a log.
 */
public class DataSerialize
{
	private static final DataSerialize instance = new DataSerialize();

	public static DataSerialize getInstance()
	{
		return instance;
	}

	/** Hex text of the Java-serialized object, or the reason it could not be serialized. */
	public String getSerializedData(Object p_object)
	{
		try
		{
			return StringHandler.toHexString(ObjectHandler.serializedObject(p_object));
		}
		catch (IOException e)
		{
			// The log gets the stack trace text in place of the data instead of an exception.
			return StringHandler.getStackTrace(e);
		}
	}
}

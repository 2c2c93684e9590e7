package PrireDex.PeakPerformance.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;

/**
 * Java serialization of objects, and the hex text form that object messages travel in
 * (first byte '>' = gzip-compressed, '<' = plain; read back by AbstractSystemConnectivity).
 */
public final class ObjectHandler
{
	/** The classes that object messages and sync data are read as: the JDK's values and collections and this framework's own (an ObjectInputFilter pattern). */
	public static final String ALLOWED_CLASSES = "java.lang.*;java.util.*;java.math.*;java.time.*;PrireDex.PeakPerformance.**";

	private static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(ALLOWED_CLASSES + ";!*");

	private ObjectHandler()
	{
	}

	public static byte[] serializedObject(Object p_object) throws IOException
	{
		ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();

		ObjectOutputStream l_out = new ObjectOutputStream(l_bytes);
		try
		{
			l_out.writeObject(p_object);
		}
		finally
		{
			l_out.close();
		}
		return l_bytes.toByteArray();
	}

	/** The object as hex text: the mark byte ('>' when p_compress, else '<') followed by the (gzipped) serialized bytes. */
	public static String serializedObject(Object p_object, boolean p_compress)
	{
		try
		{
			byte[] l_data = p_compress ? CompressHandler.gzipCompress(serializedObject(p_object)) : serializedObject(p_object);
			byte[] l_result = new byte[l_data.length + 1];

			l_result[0] = (byte) (p_compress ? '>' : '<');
			System.arraycopy(l_data, 0, l_result, 1, l_data.length);
			return StringHandler.toHexString(l_result);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public static Object deserializedObject(byte[] p_data) throws IOException, ClassNotFoundException
	{
		ObjectInputStream l_in = new ObjectInputStream(new ByteArrayInputStream(p_data));
		try
		{
			l_in.setObjectInputFilter(FILTER);
			return l_in.readObject();
		}
		finally
		{
			l_in.close();
		}
	}
}

/*
 * Compresses and expands byte arrays wholly in memory: gzip in both directions, plus zlib
 * inflation; each stream is closed in finally.
 */
package PrireDex.PeakPerformance.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Byte compression: gzip for object messages, zlib (Deflater) for application sync data.
 */
public final class CompressHandler
{
	private CompressHandler()
	{
	}

	public static byte[] gzipCompress(byte[] p_data) throws IOException
	{
		ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();

		GZIPOutputStream l_out = new GZIPOutputStream(l_bytes);
		try
		{
			l_out.write(p_data);
		}
		finally
		{
			// Closing finishes the gzip stream and writes its trailer, so the bytes are read only
			// after it; read before, they would be incomplete.
			l_out.close();
		}
		return l_bytes.toByteArray();
	}

	public static byte[] gzipDecompress(byte[] p_data) throws IOException
	{
		// The constructor reads the gzip header at once, so input that is not gzip fails here with
		// an IOException.
		GZIPInputStream l_in = new GZIPInputStream(new ByteArrayInputStream(p_data));
		try
		{
			return l_in.readAllBytes();
		}
		finally
		{
			l_in.close();
		}
	}

	/** Inflates zlib data, as the applications' sync data is deflated. */
	public static byte[] decompress(byte[] p_data) throws IOException
	{
		// The default Inflater expects a zlib header; raw deflate or gzip input fails on read.
		InflaterInputStream l_in = new InflaterInputStream(new ByteArrayInputStream(p_data));
		try
		{
			return l_in.readAllBytes();
		}
		finally
		{
			l_in.close();
		}
	}
}

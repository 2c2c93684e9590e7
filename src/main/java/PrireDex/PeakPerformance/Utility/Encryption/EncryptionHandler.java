package PrireDex.PeakPerformance.Utility.Encryption;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes the base64-encoded database passwords of the configs (passwordEncryption).
 */
public final class EncryptionHandler
{
	private EncryptionHandler()
	{
	}

	public static String base64Decode(String p_value)
	{
		// Malformed base64 throws IllegalArgumentException; the decoded bytes are read as UTF-8.
		return new String(Base64.getDecoder().decode(p_value), StandardCharsets.UTF_8);
	}
}

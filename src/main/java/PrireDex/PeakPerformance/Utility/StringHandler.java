package PrireDex.PeakPerformance.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers: "{n}" placeholders, stack traces as text, hex text of bytes, class-name fragments.
 */
public final class StringHandler
{
	/**
	 * At most 9 digits, so parseInt never overflows.
	 */
	private static final Pattern placeholder = Pattern.compile("\\{(\\d{1,9})\\}");
	private static final String hexDigits = "0123456789ABCDEF";

	private StringHandler()
	{
	}

	/** Replaces each "{n}" by the n-th argument; a "{n}" without an argument stays as it is. */
	public static String format(String p_pattern, Object... p_args)
	{
		Matcher l_matcher = placeholder.matcher(p_pattern);
		StringBuilder l_result = new StringBuilder();

		while (l_matcher.find())
		{
			int l_index = Integer.parseInt(l_matcher.group(1));
			// "$0" puts the matched "{n}" back; quoteReplacement keeps '$' and '\' in arguments
			// literal. Example: format("{0} of {2}", "a") gives "a of {2}".
			l_matcher.appendReplacement(l_result, l_index < p_args.length ? Matcher.quoteReplacement(String.valueOf(p_args[l_index])) : "$0");
		}
		return l_matcher.appendTail(l_result).toString();
	}

	public static String getStackTrace(Throwable p_throwable)
	{
		if (p_throwable == null)
		{
			// Null in, null out.
			return null;
		}

		StringWriter l_writer = new StringWriter();
		p_throwable.printStackTrace(new PrintWriter(l_writer));
		return l_writer.toString();
	}

	/** True for an optionally signed run of digits, i.e. what Integer.parseInt is then asked to read. */
	public static boolean isNumber(String p_value)
	{
		// Digits with an optional leading '-' only: "+5", " 5" and "5.0" are false. Length is not
		// checked.
		return p_value != null && p_value.matches("-?\\d+");
	}

	/** Turns an equipment/model name into a legal Java identifier: other characters become '_'. */
	public static String makeValidClassName(String p_name)
	{
		StringBuilder l_result = new StringBuilder();

		for (char l_char : p_name.toCharArray())
		{
			l_result.append(Character.isJavaIdentifierPart(l_char) ? l_char : '_');
		}
		// Example: "3D-EQP" becomes "3D_EQP", then "_3D_EQP"; "" becomes "_".
		if (l_result.length() == 0 || !Character.isJavaIdentifierStart(l_result.charAt(0)))
		{
			l_result.insert(0, '_');
		}
		return l_result.toString();
	}

	public static String replaceNull(String p_value, String p_default)
	{
		return p_value == null ? p_default : p_value;
	}

	/** Hex text (two digits a byte, no separators) back to bytes. */
	public static byte[] toBytes(String p_hex)
	{
		// Two digits a byte: odd length cannot be decoded.
		if (p_hex.length() % 2 != 0)
		{
			throw new IllegalArgumentException("string length not even: " + p_hex.length());
		}

		byte[] l_result = new byte[p_hex.length() / 2];

		for (int i = 0; i < p_hex.length(); i++)
		{
			// upper or lower case: the lower case digits stand 16 places on
			int l_digit = (hexDigits + "0123456789abcdef").indexOf(p_hex.charAt(i)) % 16;
			if (l_digit < 0)
			{
				throw new IllegalArgumentException("not a hexadecimal digit: \"" + p_hex.charAt(i) + "\"");
			}
			// Shifts the high digit up: "3E" gives 0x03, then 0x3E. The even step starts from the
			// array's zero, and the cast drops bits above 8.
			l_result[i / 2] = (byte) (l_result[i / 2] << 4 | l_digit);
		}
		return l_result;
	}

	public static String toHexString(byte[] p_bytes)
	{
		StringBuilder l_result = new StringBuilder(p_bytes.length * 2);

		for (int i = 0; i < p_bytes.length; i++)
		{
			// The & 0x0F is needed because bytes sign-extend: (byte) 0xF0 >> 4 is -1, not 15.
			l_result.append(hexDigits.charAt((p_bytes[i] >> 4) & 0x0F));
			l_result.append(hexDigits.charAt(p_bytes[i] & 0x0F));
		}
		return l_result.toString();
	}
}

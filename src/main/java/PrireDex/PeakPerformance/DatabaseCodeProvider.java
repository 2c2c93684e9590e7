/*
 * Loads compiled and source code for applications from the database by moniker: a string with a
 * scheme ending in :// followed by slash-separated application and module names. getBinaryCode
 * queries by application name only and returns the binary_code blob of the first row.
 * getSourceCode queries by application and module name and reads the source_code CLOB into a
 * string. Both methods return null when no row matches, open a fresh DAS2 per call, close it in
 * finally, and rethrow any error. The put and delete methods have empty bodies.
 */
package PrireDex.PeakPerformance;

import PrireDex.PeakPerformance.DAS2.DBHandler.DAS2;
import PrireDex.PeakPerformance.DAS2.DBHandler.DBRecord;
import PrireDex.PeakPerformance.DAS2.Util.QueryParameter;
import PrireDex.PeakPerformance.DatabaseSupport.QueryManager;
import PrireDex.PeakPerformance.Utility.Assembly.CodeProvider;

import java.io.Reader;
import java.sql.Clob;

public class DatabaseCodeProvider implements CodeProvider {
	final String WorkFlow = "WorkFlow";
	final String BuildTimeCode = "BuildTimeCode";
	final String RuntimeCode = "RuntimeCode";

	static final int RECIPE_EDITOR = 1;
	static final int FLOW_CHART = 2;

	@Override
	public void deleteBinaryCode(String p_moniker) {

	}

	@Override
	public void deleteSourceCode(String p_moniker) {

	}

	@Override
	public byte[] getBinaryCode(String p_moniker) throws Exception {
		if (null == p_moniker) {
			// A null moniker is rejected here; a moniker without :// is rejected by parseMoniker.
			throw new IllegalArgumentException("moniker");
		}
		String[] parts = parseMoniker(p_moniker);
		String strAppName = this.getAppName(parts);

		byte[] l_binary = null;

		DAS2 l_das = null;
		String l_query = QueryManager.getInstance().getSelectAppBinaryCodeRutimecode();
		QueryParameter l_columnMap = new QueryParameter();
		String l_job = "QUERY_BINARY_RUNTIME_CODE";
		try {
			l_das = new DAS2();

			l_columnMap.put("application_name", strAppName);

			l_das.select(l_job, l_query, l_columnMap);
			// Only the first matching row is read.
			if (l_das.next(l_job)) {
				DBRecord l_record = l_das.getRecord(l_job);
				l_binary = l_record.getBlobValue("binary_code");
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (l_das != null) {
				l_das.close();
			}
		}

		return l_binary;
	}

	@Override
	public String getSourceCode(String p_moniker) throws Exception {
		if (null == p_moniker) {
			throw new IllegalArgumentException("moniker");
		}
		String[] parts = parseMoniker(p_moniker);
		String strAppName = this.getAppName(parts);
		String strModuleName = this.getModuleName(parts);

		String strSourceCode = null;

		DAS2 l_das = null;
		String l_query = QueryManager.getInstance().getSourceCodeBuildtimecode();
		QueryParameter l_columnMap = new QueryParameter();
		String l_job = "QUERY_SOURCE_CODE";
		try {
			l_das = new DAS2();

			l_columnMap.put("application_name", strAppName);
			l_columnMap.put("module_name", strModuleName);

			l_das.select(l_job, l_query, l_columnMap);
			if (l_das.next(l_job)) {
				DBRecord l_record = l_das.getRecord(l_job);
				Clob l_clob = l_record.getClobValue("source_code");
				Reader l_reader = l_clob.getCharacterStream();

				StringBuilder sb = new StringBuilder();
				// Reads the CLOB in 1024-character chunks until the count reaches the CLOB length
				// or the stream ends, e.g. a 2500-character CLOB takes reads of 1024, 1024 and
				// 452.
				char[] cc = new char[1024];
				long tot = 0;
				int read = 0;
				do {
					read = 0;
					read = l_reader.read(cc);
					// end of stream reached (e.g. empty CLOB)
					if (read < 0) {
						break;
					}
					tot += read;
					sb.append(cc, 0, read);
				} while (tot < l_clob.length());

				strSourceCode = sb.toString();
			}
		} catch (Exception ex) {
			// The exception propagates unchanged, and finally still closes the DAS2 on the way
			// out.
			throw ex;
		} finally {
			if (l_das != null) {
				l_das.close();
			}
		}

		return strSourceCode;
	}

	@Deprecated
	@Override
	public void putBinaryCode(String moniker, byte[] binaryCode) throws Exception {

	}

	@Deprecated
	@Override
	public void putSourceCode(String moniker, String sourceCode) throws Exception {

	}

	private String[] parseMoniker(String moniker) throws IllegalArgumentException {
		int protPos = moniker.indexOf("://");
		// A result of 0 means the string starts with :// and has no scheme; -1 means there is no
		// :// at all. Both cases throw.
		if (protPos <= 0) {
			throw new IllegalArgumentException("Invalid moniker!");
		}
		String urlDatabase = moniker.substring(protPos + 3);
		String seperators = "/";
		String[] parts = urlDatabase.split(seperators);
		return parts;
	}

	private String getAppName(String[] parts) {
		String strAppName = null;
		if (parts != null && parts.length > 0) {
			strAppName = parts[0];
		}
		return strAppName;
	}

	private String getModuleName(String[] parts) {
		String strModuleName = null;
		if (parts != null && parts.length > 1) {
			strModuleName = parts[1];
		}
		return strModuleName;
	}

}

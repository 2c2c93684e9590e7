/*
 * A checked exception that resolves an integer code to a fixed message from a static table keyed
 * by the code's string form. Each constructor looks the code up in the table and, on a miss, calls
 * the overridable getExtendedMessage. If that also returns null, the code falls back to the
 * undefined code and its message. A subclass can add codes by overriding that hook.
 */
package PrireDex.PeakPerformance.Exception;

import java.util.HashMap;

public class PeakPerformanceException extends Exception {

	private static HashMap errorTable = new HashMap();

	public static final int UNDEFINED_ERROR_CODE ;
	public static final int CANNOT_INSTANTIATE ;
	public static final int NOT_FOUND_IN_CONFIGURATION ;

	// Command
	public static final int UNKNOWN_COMMAND ;
	
	private static int UNDEFINED_ERROR_CODE_KEY = -1;
	
	private static int CANNOT_INSTANTIATE_KEY = 100 + 1  ; // * 101 

	private static final int UNKNOWN_COMMAND_KEY = 200 + 1 ; // 201
	
	private static int NOT_FOUND_IN_CONFIGURATION_KEY = 300 +1 ; // 301; 
	
	private final   int errorCode ;
	private final   String extendedMessage ;
	private final  String errorMessage ;

	static {
		UNDEFINED_ERROR_CODE = UNDEFINED_ERROR_CODE_KEY;
		CANNOT_INSTANTIATE = CANNOT_INSTANTIATE_KEY;
		UNKNOWN_COMMAND = UNKNOWN_COMMAND_KEY;
		NOT_FOUND_IN_CONFIGURATION = NOT_FOUND_IN_CONFIGURATION_KEY;

		// The keys are the String.valueOf form of each code, so code 301 is stored under "301",
		// and every lookup converts the code the same way.
		errorTable.put( String.valueOf(UNDEFINED_ERROR_CODE), "Undefined Error." );
		errorTable.put( String.valueOf(NOT_FOUND_IN_CONFIGURATION), "Cannot find from Configuration." );
		errorTable.put( String.valueOf(UNKNOWN_COMMAND), "Unknown command" );
		errorTable.put( String.valueOf(CANNOT_INSTANTIATE), "Cannot create this instance." );
	}

	public PeakPerformanceException( int p_errorCode, Throwable e){
		super(e);
		// Trace: code 999 misses the table, and the default hook returns null, so errorCode
		// becomes -1 and the message is "Undefined Error.".
		String l_message = (String) errorTable.get(String.valueOf(p_errorCode));
		if( l_message == null ){
			l_message = getExtendedMessage( p_errorCode ) ;
		}
		if( l_message == null ){
			errorCode = UNDEFINED_ERROR_CODE;
			errorMessage = (String) errorTable.get(String.valueOf(errorCode));
		} else {
			errorCode = p_errorCode;
			errorMessage = l_message;
		}
		// With no caller text, getDetailMessage falls back to the table message.
		extendedMessage = null ;
	}

	public PeakPerformanceException( int p_errorCode, Throwable e, String p_message){
		super(e);
		String l_message = (String) errorTable.get(String.valueOf(p_errorCode));
		if( l_message == null ){
			l_message = getExtendedMessage( p_errorCode ) ;
		}
		if( l_message == null ){
			errorCode = UNDEFINED_ERROR_CODE;
			errorMessage = (String) errorTable.get(String.valueOf(errorCode));
		} else {
			errorCode = p_errorCode;
			errorMessage = l_message;
		}
		extendedMessage = p_message ;
	}

	public PeakPerformanceException( int p_errorCode, String p_message){
		String l_message = (String) errorTable.get(String.valueOf(p_errorCode));
		if( l_message == null ){
			l_message = getExtendedMessage( p_errorCode ) ;
		}
		if( l_message == null ){
			errorCode = UNDEFINED_ERROR_CODE;
			errorMessage = (String) errorTable.get(String.valueOf(errorCode));
		} else {
			errorCode = p_errorCode;
			errorMessage = l_message;
		}
		extendedMessage = p_message ;
	}
	
	public PeakPerformanceException( int p_errorCode ){
		// The cast picks the (int, String) constructor, since a bare null would match both it and
		// the (int, Throwable) constructor.
		this(p_errorCode, (String)null);
	}
	
	public final int getErrorCode(){
		return errorCode ;
	}

	/**
	 * This overrides Throwable.getMessage with the table text, so a wrapped cause's message is
	 * never returned here.
	 */
	public final String getMessage(){
		return errorMessage;
	}
	
	public  final String getDetailMessage(){
		
		if( extendedMessage == null) return getMessage();
		return extendedMessage ;
	}
	
	/**
	 * An override runs inside the superclass constructor, before any subclass field initializers,
	 * so it must not depend on them.
	 */
	protected String getExtendedMessage( int p_errorCode ) {
		return null ;
	}
}

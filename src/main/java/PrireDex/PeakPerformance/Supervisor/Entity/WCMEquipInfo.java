package PrireDex.PeakPerformance.Supervisor.Entity;

import java.util.Date;

/**
 * 역 할 : Workflow Create Management의 설정정보 관리용
 * Equipment 별 Message 정보를 가진 Entity Class
 */
public class WCMEquipInfo {
	/**
	 * WCM Equipment Raw Id
	 */
	private int rawID;
	
	/**
	 * 마지막 처리 시간
	 */
	private Date lastProcessDtts;
	
	/**
	 * 상태
	 * F : Workflow 생성 실패
	 * S : Workflow 생성 성공
	 */
	private String status;
	
	/**
	 * WCM Raw Id
	 */
	private int wcmRawID;
	
	/**
	 * 설비 ID
	 */
	private String eqpID = null;
	
	private String sendMessage = null;
	
	/**
	 * raw id 반환
	 * @return WCM Equipment Raw Id
	 */
	public int getRawID() {
		return this.rawID;
	}
	
	/**
	 * Raw ID 설정
	 * @param p_rawID
	 */
	public void setRawID(int p_rawID) {
		this.rawID = p_rawID;
	}
	
	/**
	 * 마지막 처리 시간 반환
	 * @return 마지막 처리 시간
	 */
	public Date getLastProcessDtts() {
		return this.lastProcessDtts;
	}
	
	/**
	 * 마지막 처리 시간 설정 (null 이면 기본 시간으로 설정)
	 * @param p_lastProcessDtts
	 */
	public void setLastProcessDtts(Date p_lastProcessDtts) {
		// A null argument is replaced with a fixed fallback time, so after any call this field is
		// non-null; before the first call the getter still returns null.
		if (p_lastProcessDtts == null) {
			// The deprecated Date constructor takes the year minus 1900 and a zero-based month,
			// hence the subtractions; the fields are read in the JVM default time zone.
			this.lastProcessDtts = new Date(1997 - 1900, 1 - 1, 10, 8, 0, 0);
		} else {
			this.lastProcessDtts = p_lastProcessDtts;
		}
	}
	
	/**
	 * 상태 반환
	 * @return Workflow 생성 결과
	 */
	public String getStatus() {
		return this.status;
	}
	
	/**
	 * Workflow 생성 결과 설정
	 * @param p_status
	 */
	public void setStatus(String p_status) {
		this.status = p_status;
	}
	
	/**
	 * WCM Raw Id 를 반환한다
	 * @return WCM Raw ID
	 */
	public int getWcmRawID() {
		return this.wcmRawID;
	}
	
	/**
	 * WCM Raw ID 설정
	 * @param p_wcmRawID
	 */
	public void setWcmRawID(int p_wcmRawID) {
		this.wcmRawID = p_wcmRawID;
	}
	
	/**
	 * 설비 ID 를 반환한다.
	 * @return 설비 ID
	 */
	public String getEqpID() {
		return this.eqpID;
	}
	
	/**
	 * 설비 ID 설정
	 * @param p_eqpID
	 */
	public void setEqpID(String p_eqpID) {
		this.eqpID = p_eqpID;
	}

	/**
	 * @param sendMessage the sendMessage to set
	 */
	public void setSendMessage(String sendMessage) {
		this.sendMessage = sendMessage;
	}

	/**
	 * @return the sendMessage
	 */
	public String getSendMessage() {
		return sendMessage;
	}
}

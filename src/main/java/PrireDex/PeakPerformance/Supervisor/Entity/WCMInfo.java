package PrireDex.PeakPerformance.Supervisor.Entity;

import java.util.Date;
import java.util.HashMap;

/**
 * 역 할 : Workflow Create Management의 설정정보 관리용
 * Message 정보를 가진 Entity Class
 */
public class WCMInfo {
	/**
	 * WCM ID
	 */
	private String rawID = null;
	/**
	 * Workflow Model
	 */
	private String workflowModelName = null;
	/**
	 * Framework ID
	 */
	private String frameworkID = null;
	/**
	 * 주기
	 */
	private int interval = 0;
	/**
	 * 추가 주기
	 */
	private int addInterval = 0;
	/**
	 * 활성화 여부
	 */
	private boolean enableYN = false;
	/**
	 * Worker 종류
	 */
	private String workerType = null;
	
	private String modelGroupName = null;
	
	/**
	 * message 처리후 단독 process 수행여부<br>
	 * EX) WFM_COMPACTOR_MODEL의 경우<br>
	 * Equipment Message 정보 삭제후 DB Queue에 시간 Update후 단독 Process 실행
	 */
	private boolean updateAloneYN = false;
	
	private String message = null;
	
	/**
	 * Equipment 별 Message를 담은 Entity
	 */
	private HashMap<String, WCMEquipInfo> equipMap = null;
	
	/**
	 * Worker를 생성할 Time을 담은 Date
	 */
	private Date sendTime = null;
	
	/**
	 * The map and send time are created here, so a fresh entity has an empty map and starts its
	 * interval from construction.
	 */
	public WCMInfo() {
		this.equipMap = new HashMap<String, WCMEquipInfo>();
		this.sendTime = new Date();
	}
	
	/**
	 * RAW ID 를 반환
	 * @return wcm raw id
	 */
	public String getRawID() {
		return this.rawID;
	}
	
	/**
	 * RAW ID 설정
	 * @param p_rawID
	 */
	public void setRawID(String p_rawID) {
		this.rawID = p_rawID;
	}
	
	/**
	 * Workflow Model Name 을 반환
	 * @return workflow model name
	 */
	public String getWorkflowModelName() {
		return this.workflowModelName;
	}
	
	/**
	 * Workflow Model Name 설정
	 * @param p_workflowModelName
	 */
	public void setWorkflowModelName(String p_workflowModelName) {
		this.workflowModelName = p_workflowModelName;
	}
	
	/**
	 * Framework ID 를 반환
	 * @return framework id
	 */
	public String getFrameworkID() {
		return this.frameworkID;
	}
	
	/**
	 * Framework ID 설정
	 * @param p_frameworkID
	 */
	public void setFrameworkID(String p_frameworkID) {
		this.frameworkID = p_frameworkID;
	}
	
	/**
	 * 주기 반환
	 * @return 반복 주기
	 */
	public int getInterval() {
		return this.interval;
	}
	
	/**
	 * 주기 설정
	 * @param p_interval
	 */
	public void setInterval(int p_interval) {
		this.interval = p_interval;
	}
	
	/**
	 * 추가 주기 반환
	 * @return 추가 주기
	 */
	public int getAddInterval() {
		return this.addInterval;
	}
	/**
	 * 추가 주기 설정
	 * @param p_addInterval
	 */
	public void setAddInterval(int p_addInterval) {
		this.addInterval = p_addInterval;
	}
	
	/**
	 * 활성화 여부를 반환
	 * @return  활성화 여부
	 */
	public boolean isEnableYN() {
		return this.enableYN;
	}
	
	/**
	 * 활성화 여부 설정
	 * @param p_enableYN
	 */
	public void setEnableYN(String p_enableYN) {
		// Only "y" or "Y" enables; null, empty or any other text disables. The null test must stay
		// first or equalsIgnoreCase throws.
		if (p_enableYN != null && !p_enableYN.equals("") && p_enableYN.equalsIgnoreCase("y")) {
			this.enableYN = true;
		} else {
			this.enableYN = false;
		}
	}
	
	/**
	 * workerType을 반환한다
	 * @return worker type ex) FRAME WORKER, MODEL GROUP WORKER
	 */
	public String getWorkerType() {
		return this.workerType;
	}
	
	/**
	 * worker type 설정
	 * @param p_workerType
	 */
	public void setWorkerType(String p_workerType) {
		this.workerType = p_workerType;
	}
	
	/**
	 * Model Group Name을 반환하다
	 * @return model group name
	 */
	public String getModelGroupName() {
		return this.modelGroupName;
	}
	
	/**
	 * model group name 설정
	 * @param p_modelGroupName
	 */
	public void setModelGroupName(String p_modelGroupName) {
		this.modelGroupName = p_modelGroupName;
	}
	
	/**
	 * message 처리후 단독 process 수행여부를 반환한다.<br>
	 * WFM_COMPACTOR_MODEL의 경우<br>
	 * 단독으로 Process 실행
	 * @return message 처리후 단독 process 수행여부
	 */
	public boolean isUpdateAloneYN() {
		return this.updateAloneYN;
	}
	
	/**
	 * message 처리후 단독 process 수행여부 설정
	 * @param p_updateAloneYN
	 */
	public void setUpdateAloneYN(boolean p_updateAloneYN) {
		this.updateAloneYN = p_updateAloneYN;
	}
	
	/**
	 * 생성 시간 반환
	 * @return 생성 시간
	 */
	public Date getSendTime() {
		return this.sendTime;
	}
	
	/**
	 * 생성 시간으로부터 주기(초)가 지났는지 여부를 반환
	 * @return 주기가 지났으면 true
	 */
	public boolean isSendTime() {
		try {
			// Elapsed time in whole seconds, truncated: 10999 ms gives 10. The interval is
			// compared in seconds.
			long diffSecond =  (new Date().getTime() - this.sendTime.getTime()) / 1000;
			// Equal counts as not yet due: with interval 10, it is due only from 11000 ms elapsed.
			// A clock set back gives a negative difference and stays not due.
			if (diffSecond <= this.interval) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			// Reached when sendTime is null after setSendTime(null); such an entity is never
			// reported due.
			return false;
		}
	}
	
	/**
	 * 공통 생성 시간 설정
	 * @param p_sendTime
	 */
	public void setSendTime(Date p_sendTime) {
		this.sendTime = p_sendTime;
	}
	
	/**
	 * equipment 별 Message 정보를 반환한다
	 * @return Message 정보
	 */
	public HashMap<String, WCMEquipInfo> getEquipMap() {
		// Returns the internal map itself, so caller changes alter this entity.
		return this.equipMap;
	}
	
	/**
	 * Equipment 별 Message 정보 설정
	 * @param p_equipMap
	 */
	public void setEquipMap(HashMap<String, WCMEquipInfo> p_equipMap) {
		// Stores the given reference; null replaces the constructor's empty map and getEquipMap
		// then returns null.
		this.equipMap = p_equipMap;
	}
	
	/**
	 * 에러 메시지 반환
	 * @return 에러메시지
	 */
	public String getMessage() {
		return this.message;
	}
	
	/**
	 * 에러 메세지 설정
	 * @param p_message
	 */
	public void setMessage(String p_message) {
		this.message = p_message;
	}
}

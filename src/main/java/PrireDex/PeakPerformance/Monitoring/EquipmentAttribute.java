/*
 * Tracks message timing per equipment. Each setProcessTime call adds one message to the current
 * interval's count, summed time and peak, and to a per-message-name ApplicationAttribute held in a
 * map. copy snapshots the current interval and then zeroes the equipment counters, so calling it
 * closes an interval. addInfo and setTotalInfo derive running totals and averages, either by
 * combining the current interval with another object's totals or by restarting them from the
 * current interval alone. getEquipmentInfo renders the current values as an item element with one
 * nested line per message name.
 */
package PrireDex.PeakPerformance.Monitoring;

import java.text.MessageFormat;
import java.util.HashMap;

/**
 * 			1. Class기본기능 :  MessageName별 장비의 시간 정보등을 관리한다.
 */
public class EquipmentAttribute implements Cloneable{
	
	/**
	 * Keyed by the message name passed to setProcessTime. Entries are created on first use, and
	 * this class never removes them.
	 */
	private HashMap<String,ApplicationAttribute> methodInfos = null; 
	private String								equipmentName = null;
	/**
	 * processTime is the sum of times recorded in the current interval. processTimeAve is
	 * recomputed only by addInfo or setTotalInfo, so it can lag behind processTime and
	 * messageCount.
	 */
	private long								processTime,processTimeAve;
	private long								processTimeMax;           // Peak time
	/**
	 * Running totals are set only by addInfo and setTotalInfo. copy does not carry them over, so a
	 * snapshot starts with zero totals.
	 */
	private long								totalProcessTime,totalProcessTimeAve;
	private int 								messageCount;
	private int									totalMessageCount;
	
	public EquipmentAttribute(String p_equipmentName) {
		this.equipmentName			=	p_equipmentName;
		methodInfos		=	new HashMap<String, ApplicationAttribute>();
		messageCount	=	0;
		processTime		=	0;
		processTimeMax	=	0;
	}

	/**
	 * Shallow clone: the clone shares this object's methodInfos map and its ApplicationAttribute
	 * entries. The null branch is not reached while the class implements Cloneable.
	 */
	public Object clone() {
		try {
		    return super.clone();
		} catch (CloneNotSupportedException e) { 
		    return null;
		}
	}
	
	/**
	 * Description : methodInfos, MessageCount, ProcessTime을 복사하고 현재 값을 초기화한다.
	 * @return
	 */
	public EquipmentAttribute copy(){
		EquipmentAttribute l_result = null;
		
		// The snapshot gets a new map filled with ApplicationAttribute.copy results, so it does
		// not share this object's map.
		l_result	=	new EquipmentAttribute(this.equipmentName);
		HashMap<String,ApplicationAttribute> l_methodInfos=new HashMap<String,ApplicationAttribute>();
		String[] l_methods=new String[this.methodInfos.keySet().size()];
		l_methods=this.methodInfos.keySet().toArray(l_methods);
		
		ApplicationAttribute l_methodAttr		=	null;
		ApplicationAttribute l_newMethodAttr	=	null;
		
		for(int i=0;i<l_methods.length;i++){
			l_methodAttr	=	this.methodInfos.get(l_methods[i]);
			l_newMethodAttr	=	l_methodAttr.copy();
			l_methodInfos.put(l_methods[i], l_newMethodAttr);
		}
		l_result.setMethodInfos(l_methodInfos);
		// Only the count, summed time and peak are carried over; the average and all totals stay
		// zero in the snapshot.
		l_result.setMessagecCount(this.messageCount);
		l_result.setProcessTime(this.processTime);
		l_result.setProcessTimeMax(this.processTimeMax);
		
		// MsgCnt, ProcessTime, Peak -> 0
		this.messageCount	= 0;
		// Only the equipment-level counters are reset; the per-message entries in methodInfos keep
		// their values.
		this.processTime	= 0;
		this.processTimeMax	= 0;
		
		return l_result;
	}
	
	/**
	 * Description : p_sourceEquipmentAttr정보로 더해준다.
	 * @param p_sourceEquipmentAttr
	 */
	public void addInfo(EquipmentAttribute p_sourceEquipmentAttr){
		
		// 장비 Message Count
		this.totalMessageCount	=	this.messageCount+ p_sourceEquipmentAttr.getTotalMessageCount();
		
		// 장비 Total Process Time
		this.totalProcessTime	=	this.processTime	+ p_sourceEquipmentAttr.getTotalProcessTime();
		
		// 장비 Total 평균
		if (this.totalMessageCount != 0) {
			// Example: with messageCount 3 and processTime 300 here, and source totals of 10
			// messages and 1200, the totals become 13 and 1500. The average is 1500/13, truncated
			// to 115 by integer division. This object's previous totals are overwritten, not added
			// to.
			this.totalProcessTimeAve=this.totalProcessTime/this.totalMessageCount;
		} else {
			this.totalProcessTimeAve= 0;
		}
		// 장비 평균
		if (this.messageCount != 0) {
			this.processTimeAve = this.processTime / this.messageCount;
		} else {
			// With no messages in this interval, the peak is cleared along with the average.
			this.processTimeAve	= 0;
			this.processTimeMax = 0;
		}
		
		// 장비 메세지 정보 추가
		HashMap<String, ApplicationAttribute> l_methodInfos = p_sourceEquipmentAttr.getMethodInfos();
		String[] 				l_methods 		= new String[l_methodInfos.keySet().size()];
		l_methods 								= l_methodInfos.keySet().toArray(l_methods);
		String 					l_methodName 	= null;
		ApplicationAttribute 	l_methodAttr 	= null;
		ApplicationAttribute 	l_newMethodAttr = null;

		for (int i = 0; i < l_methods.length; i++) {
			l_methodName 	= l_methods[i];
			l_methodAttr 	= l_methodInfos.get(l_methodName);
			l_newMethodAttr = this.methodInfos.get(l_methodName);

			// A name not yet known here takes the source's ApplicationAttribute object itself
			// rather than a copy, so both objects then refer to the same entry. Known names are
			// merged through ApplicationAttribute.addInfo.
			if (l_newMethodAttr == null) {
				this.methodInfos.put(l_methodName, l_methodAttr);
			} else {// Message 정보 추가
				l_newMethodAttr.addInfo(l_methodAttr);
			}
		}
	}
	
	/**
	 * Description :  p_isInit정보에 따라 Total Message 정보를 설정.
	 * @param p_isInit
	 */
	public void setTotalInfo(boolean p_isInit){
		// true restarts the totals and averages from the current interval alone. false clears the
		// current count, average and peak. In both cases the flag is passed on to every message
		// entry.
		if(p_isInit){
			this.totalMessageCount	=	this.messageCount;
			// 장비 Total Process Time
			this.totalProcessTime	=	this.processTime	;
			
			// 장비 Total 평균
			if (this.totalMessageCount != 0) {
				this.totalProcessTimeAve=this.totalProcessTime / this.totalMessageCount;
			} else {
				this.totalProcessTimeAve= 0;
			}
			// 장비 평균
			if (this.messageCount != 0) {
				this.processTimeAve = this.processTime / this.messageCount;
			} else {
				this.processTimeAve	= 0;
				this.processTimeMax = 0;
			}
			
			String[] 				l_methods 		= new String[this.methodInfos.keySet().size()];
			l_methods 								= this.methodInfos.keySet().toArray(l_methods);
			ApplicationAttribute 	l_methodAttr 	= null;
			for (int i = 0; i < l_methods.length; i++) {
				l_methodAttr 	= this.methodInfos.get(l_methods[i]);
				l_methodAttr.setTotalInfo(p_isInit);
			}
		}else{
			this.processTimeAve	= 0;
			this.messageCount	= 0;
			this.processTimeMax = 0;
			String[] 				l_methods 		= new String[this.methodInfos.keySet().size()];
			l_methods 								= this.methodInfos.keySet().toArray(l_methods);
			ApplicationAttribute 	l_methodAttr 	= null;
			for (int i = 0; i < l_methods.length; i++) {
				l_methodAttr 	= this.methodInfos.get(l_methods[i]);
				l_methodAttr.setTotalInfo(p_isInit);
			}
		}
	}
	
	/**
	 * Description : Message별 처리 시간을 기록하고 장비 정보(건수, 시간, Peak)를 갱신한다.
	 * @param p_methodName
	 * @param p_processTime
	 */
	public void setProcessTime(String p_methodName, long p_processTime){
		ApplicationAttribute l_methodInfo = null;
		
		l_methodInfo = this.methodInfos.get(p_methodName);
		// The first time a name is seen, its entry is created, so any string passed in becomes a
		// map key.
		if(l_methodInfo == null){
			l_methodInfo = new ApplicationAttribute(p_methodName);
			this.methodInfos.put(p_methodName, l_methodInfo);
		}
		l_methodInfo.setData(p_processTime);
		l_methodInfo.setProcessTimeMax(p_processTime);
		
		// Example: times 40, 70 and 20 give messageCount 3, processTime 130 and peak 70. The
		// average stays unchanged until addInfo or setTotalInfo runs.
		this.setProcessTimeMax(p_processTime);
		this.messageCount++;
		this.processTime += p_processTime;
	}
	
	/**
	 * Description : Equipment Info정보를 얻어온다.
	 * @return
	 */
	public String getEquipmentInfo(){
		
		StringBuffer l_sb=new StringBuffer();
		// Values are passed as Strings so MessageFormat prints them as they are, rather than
		// formatting numbers with locale grouping such as 1,234. The attributes show the current
		// interval's peak, its stored average and its count.
		String l_value = MessageFormat.format("<item type=\"Eqp\" nm=\"{0}\" vl=\"PTCurMax={1};PTCurAve={2};CurMsgCnt={3}\" >", 
				new Object[]{
				this.equipmentName,
				String.valueOf(this.processTimeMax),
				String.valueOf(this.processTimeAve),
				String.valueOf(this.messageCount)
		});
		l_sb.append("\t\t\t"+l_value+"\r\n");
		// Entries follow the HashMap's key order, which is not fixed.
		String[] 				l_methods 		= new String[this.methodInfos.keySet().size()];
		l_methods 								= this.methodInfos.keySet().toArray(l_methods);
		ApplicationAttribute 	l_methodAttr 	= null;
		for(int i=0;i<l_methods.length;i++){
			l_methodAttr=this.methodInfos.get(l_methods[i]);
			if(l_methodAttr != null){
				l_sb.append("\t\t\t\t"+l_methodAttr.getMethodInfo(false)+"\r\n");				
			}
		}
		l_sb.append("\t\t\t</item>\r\n");
		
		return l_sb.toString();
	}	
	//***********************************************
	// Setter
	//***********************************************	
	private void setMethodInfos(HashMap<String,ApplicationAttribute> p_methodInfos){
		this.methodInfos=p_methodInfos;
	}
	
	void setProcessTime(long p_processTime){
		this.processTime=p_processTime;
	}
	
	void setMessagecCount(int p_messageCount){
		this.messageCount=p_messageCount;
	}
	
	//***********************************************
	// Getter
	//***********************************************	
	public HashMap<String,ApplicationAttribute> getMethodInfos(){
		return this.methodInfos;
	}
	
	public long getProcessTime(){
		return this.processTime;
	}
	public long getProcessTimeMax(){
		return this.processTimeMax;
	}
	public long getProcessTimeAve(){
		return this.processTimeAve;
	}
	
	public long getTotalProcessTime(){
		return this.totalProcessTime;
	}
	
	public long getTotalProcessTimeAve(){
		return this.totalProcessTimeAve;
	}
	
	public int getMessageCount(){
		return this.messageCount;
	}
	
	public int getTotalMessageCount(){
		return this.totalMessageCount;
	}	
	
	public String getEquipmentName(){
		return this.equipmentName;
	}
	
	/**
	 * Returns null for any name; p_name is not read.
	 */
	public EquipmentAttribute get(String p_name){
		EquipmentAttribute l_result=null;
		
		
		return l_result;
	}
	
	/**
	 * Description : Peak Time 설정(시간이 더 클때 변경)
	 * @param p_processTimeMax
	 */
	public void setProcessTimeMax(long p_processTimeMax){
		// Only ever raises the peak. A new or reset object starts at 0, so zero or negative times
		// never become the peak.
		if(p_processTimeMax > this.processTimeMax){
			this.processTimeMax = p_processTimeMax;
		}
	}	
}

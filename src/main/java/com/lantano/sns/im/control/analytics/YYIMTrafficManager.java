/*
 * Measures how many bytes this app's process sends and receives around one packet exchange, using
 * Android's TrafficStats counters for the process uid. startTraffic resets the shared singleton's
 * fields, then records the uid, the start time and the base received and sent counters. endTraffic
 * reads the counters again, logs the differences and the elapsed milliseconds together with the
 * packet's class and opcode, and clears the started flag. Nothing is measured unless the
 * "IS_TRAFFIC_ON" preference was true when the singleton was built, and only one measurement can
 * be open at a time.
 */
package com.lantano.sns.im.control.analytics;

import android.net.TrafficStats;

import com.lantano.sns.im.config.YZPreferenceConfig;
import com.lantano.sns.im.log.YYIMLogger;
import com.yonyou.uap.sns.protocol.OpcodeMapper;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;

/**
 * 流量统计遍历器
 * 
 */
public class YYIMTrafficManager {

	private static YYIMTrafficManager instance = new YYIMTrafficManager();
	
	private long baseReByte;
	private long reBytes;
	private long seBytes;
	private long resultReByte;
	private long baseSeByte;
	private long resultSeByte;
	private long startTrafficTime;
	private long endTrafficTime;
	private int uid;
	/**
	 * Read only in the constructor, so changing the preference later does not affect this
	 * instance.
	 */
	private boolean isTrafficOn;//配置流量开关
	/**
	 * startTraffic sets this to true, and endTraffic and reSet set it back to false; endTraffic
	 * and recoredPacketReceive do nothing unless it is true.
	 */
	volatile boolean isCurTrafficStart;//当前是否开始
	
	private YYIMTrafficManager() {
		isCurTrafficStart=false;
		isTrafficOn = YZPreferenceConfig.getInstance().getBoolean(
				"IS_TRAFFIC_ON", false);
	}
	
	public synchronized static YYIMTrafficManager getInstance() {
		return instance;
	}
	
	private void reSet() {
		baseReByte = 0;
		reBytes = 0;
		seBytes = 0;
		baseSeByte = 0;
		resultReByte = 0;
		baseSeByte = 0;
		resultSeByte = 0;
		startTrafficTime = 0;
		endTrafficTime = 0;
		isCurTrafficStart=false;
	}
	
	private void getProcessUid() {
		uid = android.os.Process.myUid();
	}
	
	private boolean isAllowedTraffic(){
		return isTrafficOn&&isCurTrafficStart;
	}
	
	public void startTraffic() {
		if(!isTrafficOn){
			return;
		}
		// Locks the singleton so that a start and an end running on different threads cannot mix
		// their base and result counters.
		synchronized(instance){
			this.reSet();
			this.getProcessUid();
			startTrafficTime = System.currentTimeMillis();
			baseReByte = TrafficStats.getUidRxBytes(uid);
			baseSeByte = TrafficStats.getUidTxBytes(uid);
			isCurTrafficStart=true;
		}
	}
	
	 public void endTraffic(JumpPacket packet) {
		 if(!isAllowedTraffic()){
			return;
		 }		
		 synchronized(instance){
			 resultReByte = TrafficStats.getUidRxBytes(uid);
			 resultSeByte = TrafficStats.getUidTxBytes(uid);
			 endTrafficTime = System.currentTimeMillis();
			 long totalTime = endTrafficTime - startTrafficTime;
			 // The counters are cumulative for the uid, so the difference is the traffic since
			 // startTraffic: a base of 10000 and a result of 10480 give 480 bytes received.
			 reBytes = resultReByte - baseReByte;
			 seBytes = resultSeByte - baseSeByte;
			 YYIMLogger.v(YYIMTrafficManager.class.getName(), "["+packet.getClass().getSimpleName()+"]["+OpcodeMapper.getOpCodeByPacket(packet)+"]["+ seBytes+"] bytes send [" + resultSeByte+"]; "+"["+ reBytes+"] bytes received in [" + totalTime + "] ms [" + resultReByte+"]");
			 isCurTrafficStart=false;
		 }		 	        
	 }
	 
	/**
	 * Logs a single received packet using the caller's recSize, with 0 bytes sent and 0 ms,
	 * followed by the current cumulative totals; it leaves the open measurement unchanged.
	 */
	public void recoredPacketReceive(JumpPacket packet,int recSize) {
		 if(!isAllowedTraffic()){
			return;
		 }
		 YYIMLogger.v(YYIMTrafficManager.class.getName(), "[" + packet.getClass().getSimpleName() + "]["
					+ OpcodeMapper.getOpCodeByPacket(packet) + "][0] bytes send [" + TrafficStats.getUidTxBytes(android.os.Process.myUid())
					+ "]; " + "[" + recSize +"] bytes received in [0] ms ["
					+ TrafficStats.getUidRxBytes(android.os.Process.myUid())+"]");		
	}
	 
}

/*
 * Base for clustering connections that puts outgoing text or bytes on a send queue and passes
 * incoming messages from a receive queue to the ClusteringManager. setClosed(false) creates both
 * queues, so it must run before send, sendByte or TReceiveMessage are used; setClosed(true) closes
 * them.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.ThreadQueue;
import PrireDex.PeakPerformance.Utility.StringHandler;

import org.w3c.dom.Node;

public abstract class AbstractClusteringConnectivity implements
		IClusteringConnectivity {
	protected ThreadQueue sendQueue = null;
	protected ThreadQueue receiveQueue = null;
	protected ClusteringManager clusteringManager = null;
	
	private boolean closed = true;
	
	protected synchronized void setClosed(boolean p_closed) {
		this.closed = p_closed;
		if (this.closed == true) {
			this.sendQueue.close();
			this.receiveQueue.close();
		} else {
			this.sendQueue = new ThreadQueue();
			this.receiveQueue = new ThreadQueue();
		}
	}

	protected synchronized boolean getClosed() {
		return this.closed;
	}
	
	@Override
	public void checkAlive(Node p_node) {
	}
	@Override
	public void checkStandByAlive() {
	}
	@Override
	public void onSwitchOver(Node p_node) {
	}
	
	@Override
	public void setClusteringManager(ClusteringManager p_manager) {
		this.clusteringManager = p_manager;
	}
	@Override
	public void send(String p_message) {
		this.sendQueue.enqueue(p_message);
	}
	/**
	 * Blocks on the receive queue and forwards each message to the manager, if one is set. An
	 * exception is logged and the loop keeps going; only a null message ends it.
	 */
	public void TReceiveMessage() {
        String l_message = null;
        while (true) {
            try {
                  l_message = null;
                  l_message = (String) this.receiveQueue.dequeue();
                  // a null message means the queue was closed
                  if (l_message == null)
                      break;
                  if (this.clusteringManager != null) {
                      this.clusteringManager.onMessage(l_message);
                  }
                }
                 catch (Exception e) {
                Trace.writeLog("AbstractClusteringConnectivity", "TReceiveMessage", StringHandler.getStackTrace(e), (short) 10);
            }
        }
    }

	@Override
	public void completeTakeOver() {
	}
	
	@Override
	public void refreshMonitorInfo() {
	}
	
	/**
	 * Shares the send queue with send, so its items may be either String or byte[].
	 */
	@Override
	public void sendByte(byte[] p_byteMessage) {
		this.sendQueue.enqueue(p_byteMessage);
	}
	
	
}

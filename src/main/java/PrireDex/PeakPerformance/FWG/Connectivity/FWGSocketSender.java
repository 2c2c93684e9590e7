/*
 * Queues outgoing FWG messages and sends them over a shared socket handler from one background
 * dispatch thread. initialize (or reset) stores the handler and the source ids in static fields,
 * and every send stamps those ids onto the message. initialize must run before dispatchStart,
 * since the dispatch loop calls the handler directly. putMessage feeds the queue, the dispatch
 * loop drains it while the socket is up and drops stale messages while it is down, and
 * waitQueueEmpty lets a caller wait for the backlog to drain.
 */
package PrireDex.PeakPerformance.FWG.Connectivity;

import PrireDex.PeakPerformance.FWG.Config.FWGModelingInfo;
import PrireDex.PeakPerformance.FWG.FWGManager;
import PrireDex.PeakPerformance.FWG.Message.FWGMessage;
import PrireDex.PeakPerformance.Supervisor.Resource.SupervisorResources;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FWGSocketSender
{
  /**
   * Unbounded, so put never blocks; it is shared by the dispatch thread, the producers and the
   * empty-checker tasks.
   */
  private LinkedBlockingQueue<FWGMessage> queue = new LinkedBlockingQueue();

  private ExecutorService executor = Executors.newFixedThreadPool(10);

  private static String sid = "";

  private static String fid = "";

  private static String mid = "";

  private static String did = "";

  private static FWGSocketHandler socketHandler = null;

  private Thread dispatchThread = null;

  private static class Instance
  {
    static final FWGSocketSender INSTANCE = new FWGSocketSender();
  }

  private FWGSocketSender() {}

  public static FWGSocketSender getInstance()
  {
    return Instance.INSTANCE;
  }
  public void initialize(FWGModelingInfo modelingInfo, FWGSocketHandler socketHandler) {
    try { FWGSocketSender.socketHandler = socketHandler;
      sid = modelingInfo.getSid();
      fid = modelingInfo.getFid();
      mid = modelingInfo.getMid();
      did = modelingInfo.getDid();
      Trace.writeLog(FWGSocketSender.class.getSimpleName(), "initialize", "FWGSocketSender initialized", (short)10);
    } catch (Exception e) {
      Trace.writeLog(FWGSocketSender.class.getSimpleName(), "initialize", StringHandler.getStackTrace(e), (short)10);
    }
  }

  public void dispatchStart()
  {
    // Keeps at most one live dispatcher; a thread that has died is replaced on the next call.
    if ((this.dispatchThread == null) || (!this.dispatchThread.isAlive())) {
      this.dispatchThread = new Thread(new ThreadStart(this, "TMessageDispatcher"));
      this.dispatchThread.setName("FWGTMessageDispatcher");
      this.dispatchThread.start();
    }
  }

  public void dispatchStop()
  {
    // Clearing before interrupting drops pending messages; anything put after this stays queued
    // for the next dispatchStart.
    clearQueue();
    if ((this.dispatchThread != null) && (this.dispatchThread.isAlive())) {
      this.dispatchThread.interrupt();
    }
  }

  public void reset(FWGModelingInfo modelingInfo) {
    try {
      sid = modelingInfo.getSid();
      fid = modelingInfo.getFid();
      mid = modelingInfo.getMid();
      did = modelingInfo.getDid();
    } catch (Exception e) {
      Trace.writeLog(FWGSocketSender.class.getSimpleName(), "reset", StringHandler.getStackTrace(e), (short)10);
    }
  }

  public int getQueueSize() {
    if (this.queue != null) {
      return this.queue.size();
    }
    return 0;
  }

  public void clearQueue()
  {
    if (this.queue != null)
      this.queue.clear();
  }

  public void putMessage(FWGMessage message)
  {
    try
    {
      if (this.queue != null)
        this.queue.put(message);
    } catch (Exception e) {
      Trace.writeLog(FWGSocketSender.class.getSimpleName(), "putMessage", StringHandler.getStackTrace(e), (short)10);
    }
  }
  public void TMessageDispatcher() {
    FWGMessage message = null;
    while (!Thread.currentThread().isInterrupted()) {
      try {
        // While FWG is switched off nothing is sent or purged, and the loop just checks again each
        // second.
        if (!FWGManager.getInstance().isUseYn()) {
          Thread.sleep(1000L);
          continue;
        }
        if (socketHandler.isAvailable())
        {
          // Waits at most 2 s for a message, so the loop rechecks the switch, the socket and the
          // interrupt flag regularly.
          message = (FWGMessage)this.queue.poll(2000L, TimeUnit.MILLISECONDS);
          if (message != null) {
            sendFWGMessage(message);
          }
        }
        else
        {
          // While the socket is down, drop queued messages older than the failover interval
          int removedCount = 0;
          long failoverInterval = 0L;
          try
          {
            // The interval is read in seconds on each pass and turned into milliseconds, e.g. 30
            // becomes 30000, so a message built at time T is dropped once now exceeds T + 30000.
            // Zero or less disables purging, and framework start messages and undated messages are
            // always kept.
            failoverInterval = SupervisorResources.getInstance().getFailoverInterval() * 1000L;

            // Candidates are collected first and removed in one removeAll, so the queue is not
            // changed while it is being iterated.
            List<FWGMessage> removeReserveList = new ArrayList();
            Iterator<FWGMessage> iterator = this.queue.iterator();
            while (iterator.hasNext())
            {
              FWGMessage fwgMessage = (FWGMessage)iterator.next();
              Date msgBuildDate = fwgMessage.getDate();
              if ((failoverInterval > 0L) && 
                (!"FRAMEWORK_START".equals(fwgMessage.getMessageType())) && (!"FRAMEWORK_STARTED".equals(fwgMessage.getMessageType())) && 
                (msgBuildDate != null) && (msgBuildDate.getTime() + failoverInterval < System.currentTimeMillis()))
              {
                removeReserveList.add(fwgMessage);
              }
            }

            int removeReserveSize = removeReserveList.size();
            if (this.queue.removeAll(removeReserveList)) {
              // The count is the number of candidates found, taken as removed when removeAll
              // reports any change.
              removedCount = removeReserveSize;
            }
          } catch (Exception e) {
            Trace.writeLog(FWGSocketSender.class.getSimpleName(), "TMessageDispatcher", 
              StringHandler.getStackTrace(e), (short)10);
          } finally {
            if (removedCount > 0) {
              Trace.writeLog(FWGSocketSender.class.getSimpleName(), "TMessageDispatcher", "Delete pending messages that exceed the failover interval (" + 
                failoverInterval + "ms). Count : " + removedCount, (short)10);
            }
          }

          Thread.sleep(1000L);
        }
      } catch (InterruptedException e) {
        Trace.writeLog(FWGSocketSender.class.getSimpleName(), "TMessageDispatcher", "Thread Stop by Interrupt." , (short)10);
        // Restores the interrupt flag that the exception cleared, so the while condition ends the
        // loop.
        Thread.currentThread().interrupt();
      } catch (Exception e) {
        Trace.writeLog(FWGSocketSender.class.getSimpleName(), "TMessageDispatcher", StringHandler.getStackTrace(e), (short)10);
      }
    }
  }

  private void sendFWGMessage(FWGMessage message)
  {
    // Stamps the current sid, fid, mid and did just before sending, so a reset between queuing and
    // sending changes the ids a message carries.
    message.setSourceDest(sid, fid, mid, did);

    if (socketHandler != null)
      socketHandler.sendFWGMessage(message);
  }

  public Future<Boolean> waitQueueEmpty()
  {
    // Returns at once. The future turns true once the queue is empty, or false if its task is
    // interrupted, e.g. by cancel(true); a caller can bound the wait with get and a timeout.
    return this.executor.submit(new QueuEmptyChecker());
  }

  private class QueuEmptyChecker implements Callable<Boolean> { private QueuEmptyChecker() {}

    @Override
    public Boolean call() throws Exception { while (!Thread.currentThread().isInterrupted()) {
        if (FWGSocketSender.this.queue.isEmpty()) {
          return Boolean.valueOf(true);
        }
        try {
          // Checks every 100 ms rather than blocking, since the queue gives no signal when it
          // becomes empty.
          Thread.sleep(100L);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return Boolean.valueOf(false);
        }
      }
      return Boolean.valueOf(false);
    }
  }
}

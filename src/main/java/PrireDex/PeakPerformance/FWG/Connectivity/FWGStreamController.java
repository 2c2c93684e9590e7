/*
 * Collects messages received from FWG and routes them: requests go to worker threads, while
 * connection responses wait in a map until a caller claims them or they time out.
 * putReceiveMessage stores each message under its command and type joined by the delimiter, and
 * starts the dispatcher thread when none is alive. getReceiveMessage returns a future that removes
 * the matching entry once it appears. stopDispatch interrupts the dispatcher and empties the map.
 */
package PrireDex.PeakPerformance.FWG.Connectivity;

import PrireDex.PeakPerformance.Exception.PeakPerformanceException;
import PrireDex.PeakPerformance.FWG.Command.CfgUpdateThread;
import PrireDex.PeakPerformance.FWG.Command.ControlCommandThread;
import PrireDex.PeakPerformance.FWG.Message.FWGReceiveMessage;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FWGStreamController
{
  /**
   * Holds at most one message per command and type; a second message with the same key replaces
   * one not yet handled.
   */
  private Map<String, FWGReceiveMessage> rcvMsgMap = new ConcurrentHashMap();

  private ExecutorService executor = Executors.newFixedThreadPool(10);

  /**
   * How long, in ms, an unclaimed CONNECTION response is kept, measured from the message's own
   * time stamp.
   */
  private long receivedMessageStoreTime = 60000L;

  /**
   * Passed to each request worker thread as its timeout, in ms, for waiting on the outgoing queue
   * to empty.
   */
  private long fwgMsgQueueEmptyCheckTimeoutForRequest = 5000L;

  private Thread tMessageDispatcher = null;

  public static final String MSG_KEY_DELIMITER = "_";

  private static class Instance
  {
    static final FWGStreamController INSTANCE = new FWGStreamController();
  }

  private FWGStreamController() {}

  public static FWGStreamController getInstance()
  {
    return Instance.INSTANCE;
  }

  public void stopDispatch()
  {
    if ((this.tMessageDispatcher != null) && (this.tMessageDispatcher.isAlive())) {
      this.tMessageDispatcher.interrupt();
    }
    // Clearing after the interrupt discards any received messages still waiting to be claimed or
    // dispatched.
    this.rcvMsgMap.clear();
  }

  public void putReceiveMessage(FWGReceiveMessage message)
  {
    if (message != null) {
      // E.g. command CONNECTION and type RESPONSE are stored under CONNECTION_RESPONSE.
      this.rcvMsgMap.put(message.getCommand() + "_" + message.getType(), message);
      // The dispatcher is started lazily here, so a later message revives it after it has stopped.
      if ((this.tMessageDispatcher == null) || (!this.tMessageDispatcher.isAlive())) {
        this.tMessageDispatcher = new ReceiveMessageDispatcher();
        this.tMessageDispatcher.setName("FWG" + this.tMessageDispatcher.getClass().getSimpleName());
        this.tMessageDispatcher.start();
      }
    }
  }

  public int getReceiveMessageSize()
  {
    return this.rcvMsgMap.size();
  }

  public Future<FWGReceiveMessage> getReceiveMessage(String commandType)
  {
    // commandType must be the full map key in command_type form, such as CONNECTION_RESPONSE; the
    // task keeps polling until that key appears, so a caller can bound the wait with get and a
    // timeout.
    return this.executor.submit(new RcvMsgProvider(commandType));
  }

  private class RcvMsgProvider
    implements Callable<FWGReceiveMessage>
  {
    String commandType = "";

    FWGReceiveMessage rcvMsg = null;

    public RcvMsgProvider(String commandType) {
      this.commandType = commandType;
    }

    @Override
    public FWGReceiveMessage call() throws Exception
    {
      while (!Thread.currentThread().isInterrupted()) {
        // Removing rather than reading hands each message to one caller only.
        this.rcvMsg = ((FWGReceiveMessage)FWGStreamController.this.rcvMsgMap.remove(this.commandType));
        if (this.rcvMsg != null) {
          break;
        }
        try {
          Thread.sleep(100L);
        } catch (InterruptedException e) {
          // Re-setting the flag ends the loop, and the call then returns null.
          Thread.currentThread().interrupt();
        }
      }
      return this.rcvMsg;
    }
  }

  private class ReceiveMessageDispatcher extends Thread
  {
    String notSupportMsgPrefix = "This message processing is not supported. Info : ";

    private ReceiveMessageDispatcher() {}

    @Override
    public void run()
    {
      Set<Map.Entry<String, FWGReceiveMessage>> receivedMsgKeys = null;
      while (!Thread.currentThread().isInterrupted()) {
        String tempKey = null;
        try {
          // Iterates over a copy of the entries, so removals during the pass cannot disturb the
          // iteration; entries added meanwhile wait for the next pass.
          receivedMsgKeys = new HashSet(FWGStreamController.this.rcvMsgMap.entrySet());

          for (Map.Entry<String, FWGReceiveMessage> tempEntry : receivedMsgKeys) {
            tempKey = (String)tempEntry.getKey();
            FWGReceiveMessage tempValue = (FWGReceiveMessage)tempEntry.getValue();
            if ("REQUEST".equals(tempValue.getType())) {
              if ("CFGUPDATE".equals(tempValue.getCommand())) {
                // The request is removed from the map as it is handed over, so a later pass does
                // not start a second worker for it.
                CfgUpdateThread cfg = new CfgUpdateThread((FWGReceiveMessage)FWGStreamController.this.rcvMsgMap.remove(tempKey), FWGStreamController.this.fwgMsgQueueEmptyCheckTimeoutForRequest);
                cfg.setName("FWG" + CfgUpdateThread.class.getSimpleName());
                cfg.start();
              } else if ("CONTROL".equals(tempValue.getCommand())) {
                ControlCommandThread cfg = new ControlCommandThread((FWGReceiveMessage)FWGStreamController.this.rcvMsgMap.remove(tempKey), FWGStreamController.this.fwgMsgQueueEmptyCheckTimeoutForRequest);
                cfg.setName("FWG" + ControlCommandThread.class.getSimpleName());
                cfg.start();
              } else {
                FWGStreamController.this.rcvMsgMap.remove(tempKey);
                // Unsupported messages are removed first so they are not seen again. The exception
                // ends the current pass and is logged below, and the next pass handles the rest.
                throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, this.notSupportMsgPrefix + tempValue.toString());
              }
            }
            else if ("RESPONSE".equals(tempValue.getType()))
            {
              if ("CONNECTION".equals(tempValue.getCommand())) {
                // A response stamped at time T is dropped once now exceeds T + 60000 ms. Until
                // then it stays for getReceiveMessage to claim, and the pass pauses one second for
                // each such entry.
                if ((tempValue.getTimeDate() != null) && (System.currentTimeMillis() > tempValue.getTimeDate().getTime() + FWGStreamController.this.receivedMessageStoreTime))
                {
                  FWGStreamController.this.rcvMsgMap.remove(tempKey);
                  Trace.writeLog(FWGStreamController.class.getSimpleName(), ReceiveMessageDispatcher.class.getSimpleName(), "This message deleted by timeout (" +
                    FWGStreamController.this.receivedMessageStoreTime + "ms). Info : " + tempValue.toString(), (short)10);
                } else {
                  Thread.sleep(1000L);
                }
              } else {
                FWGStreamController.this.rcvMsgMap.remove(tempKey);
                throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, this.notSupportMsgPrefix + tempValue.toString());
              }
            }
            else {
              FWGStreamController.this.rcvMsgMap.remove(tempKey);
              throw new PeakPerformanceException(PeakPerformanceException.UNDEFINED_ERROR_CODE, this.notSupportMsgPrefix + tempValue.toString());

            }

          }

        }
        catch (PeakPerformanceException e)
        {
          Trace.writeLog(FWGStreamController.class.getSimpleName(), ReceiveMessageDispatcher.class.getSimpleName(), e.getDetailMessage(), (short)10);
        }
        catch (Exception e) {
          try {
            // Removing the entry that failed stops one bad message from failing every later pass.
            if (tempKey != null) {
              FWGReceiveMessage failedMessage = (FWGReceiveMessage)FWGStreamController.this.rcvMsgMap.remove(tempKey);
              if (failedMessage != null) {
                Trace.writeLog(FWGStreamController.class.getSimpleName(), ReceiveMessageDispatcher.class.getSimpleName(), "Failed to message processing. Info : " + failedMessage.toString(), (short)10);
              }
            }
          }
          catch (Exception ex)
          {
            // ignored; the original failure is logged below
          }

          Trace.writeLog(FWGStreamController.class.getSimpleName(), "ReceiveMessageDispatcher" , StringHandler.getStackTrace(e), (short)10);
        } finally {
          try {
            // Sleeps only when nothing is pending, so the loop runs again at once while messages
            // remain.
            if (FWGStreamController.this.rcvMsgMap.isEmpty())
              Thread.sleep(1000L);
          }
          catch (InterruptedException e) {
            Trace.writeLog(FWGStreamController.class.getSimpleName(), "ReceiveMessageDispatcher" , "Thread Stop by Interrupt." , (short)10);
            // Re-sets the flag so the while condition ends the dispatcher.
            Thread.currentThread().interrupt();
          }
        }
      }
    }
  }
}

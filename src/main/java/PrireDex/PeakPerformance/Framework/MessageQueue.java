/*
 * Buffers queue items and hands them one at a time to a message dispatcher on its own background
 * thread. The constructor starts that thread at once, so items added with addQueue are taken by
 * dispatchMessage and passed to the dispatcher given through setMessageDispatcher, which should be
 * set before the first item arrives. stop clears the shared status flag and closes the queue so
 * the thread can end.
 */
package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Trace;
import PrireDex.PeakPerformance.Utility.Collections.ThreadQueue;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

public class MessageQueue {
    private ThreadQueue<AbstractQueueItem> queue = null;   
    private IMessageDispatcher messageDispatcher = null;
    
    private final String name; 
    private String loggerName = null;
    /**
     * Volatile because stop writes it on the caller's thread while the dispatch thread reads it.
     */
    private volatile boolean status = false;
    private Thread thread = null;
    
    public MessageQueue(String p_name){
        
        queue = new ThreadQueue<AbstractQueueItem>();  
        name = p_name;
        
        thread = new Thread(new ThreadStart(this, "dispatchMessage"));
        // Status becomes true before start, because a false value would make the loop quit as soon
        // as the queue is empty after its first item.
        status = true;
        thread.start();
        
    }
    
    public String getName(){
        return name;
    }
  
    public void addQueue(AbstractQueueItem item){
        
        writeLog("addQueue", "added item in MessageQueue", (short) 40);
        
        queue.enqueue(item);
        
    }
    
    public void stop(){
        
        status = false;
        queue.close();
        
    }
    
    public void dispatchMessage(){        
        
        AbstractQueueItem item = null;    
        
        for(;;){
            
            try{
                
                item = queue.dequeue();
                
                // A null from dequeue is treated as the end of input and ends the thread.
                if(item == null){
                    
                    break;
                    
                }
                
                writeLog("dispatchMessage", "Send it Message Dispatcher.", (short) 40);
                
                messageDispatcher.putMessage(item);
                
                // Stop once the queue has been drained after stop() was called
                if(!status && queue.getCount()==0){
                    
                    break;
                    
                }
                
            }catch(Exception e){
                
                // A failure while stopped with an empty queue ends the thread instead of being
                // logged. Otherwise it is logged at level 10 and the loop moves on to the next
                // item.
                if(!status && queue.getCount()==0){
                    
                    break;
                    
                }
                
                writeLog("dispatchMessage", " for " + name + "\r\n" + StringHandler.getStackTrace(e), (short) 10);
                
            }
            
        }
        
    }
    private void writeLog(String p_functionName, String p_message, short p_mode){
        Trace.writeLog("MessageQueue", p_functionName, p_message, p_mode);
    }
    
    public int getQueueSize(){
        
        return queue.getCount();
        
    }

    public void setMessageDispatcher(IMessageDispatcher p_messageDispatcher) {
        messageDispatcher = p_messageDispatcher;
    }

    public void setLoggerName(String string) {
        loggerName = string;
    }
    
}

/*
 * Checks ThreadQueue as a first-in, first-out queue whose dequeue blocks until an item arrives or
 * the queue is closed. It also checks SortedHashMap, which hands out items earliest time first and
 * keeps each key counted until it is removed.
 */
package PrireDex.PeakPerformance.Utility.Collections;

import static org.junit.jupiter.api.Assertions.*;

import PrireDex.PeakPerformance.ContextService.TimeQueueItem;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class ThreadQueueTest
{
	@Test
	void readerGetsItemsInOrderWaitsForTheNextAndGetsNullAfterClose() throws Exception
	{
		ThreadQueue<String> l_queue = new ThreadQueue<String>();
		l_queue.enqueue("a");
		l_queue.enqueue("b");
		assertEquals(2, l_queue.getCount());
		assertEquals("a", l_queue.dequeue());
		assertEquals("b", l_queue.dequeue());

		// The reader blocks in dequeue on another thread; the 200 ms sleep gives it time to start
		// waiting before "c" arrives.
		CompletableFuture<String> l_reader = CompletableFuture.supplyAsync(l_queue::dequeue);
		Thread.sleep(200);
		assertFalse(l_reader.isDone());
		l_queue.enqueue("c");
		assertEquals("c", l_reader.get(5, TimeUnit.SECONDS));

		// a waiting reader is woken by close; items left are still handed out, then null
		CompletableFuture<String> l_closed = CompletableFuture.supplyAsync(l_queue::dequeue);
		Thread.sleep(100);
		l_queue.close();
		assertNull(l_closed.get(5, TimeUnit.SECONDS));
		// The queue still accepts items after close, and hands them out before returning null.
		l_queue.enqueue("d");
		assertEquals("d", l_queue.dequeue());
		assertNull(l_queue.dequeue());
	}

	@Test
	void sortedHashMapHandsOutByTimeAndKeepsTheKeyUntilRemoved()
	{
		SortedHashMap<TimeQueueItem> l_map = new SortedHashMap<TimeQueueItem>();
		TimeQueueItem l_late = new TimeQueueItem("EQP1", 20L, null);
		l_map.put(l_late);
		// Time 10 comes out before time 20, even though it was put in second.
		l_map.put(new TimeQueueItem("EQP2", 10L, null));
		assertEquals("EQP2", l_map.peek().getKey());
		assertSame(l_late, l_map.peek());
		assertNull(l_map.peek());
		// taken items still count and block their key (one item per target at a time) until removed
		assertEquals(2, l_map.getCount());
		assertTrue(l_map.containsKey("EQP1"));
		l_map.remove(l_late);
		assertFalse(l_map.containsKey("EQP1"));
		assertEquals(1, l_map.getCount());
	}
}

/*
 * Bounded buffer of video frames between the producer and the decoder thread, holding at most
 * capacity * 2 = 80 arrays. Offer and Poll never wait: Offer drops the frame when the queue is
 * full, and Poll returns null when it is empty.
 */
package com.peltanix.ui.frame;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class VideoBlockQueue 
{
	
	private static int capacity = 40;
	
	private BlockingQueue<byte[]> queue = null;
	
	private ReadWriteLock lock = null;
	
	public VideoBlockQueue()
	{
		lock = new ReentrantReadWriteLock();
		queue = new ArrayBlockingQueue<byte[]>(capacity*2);
	}		
	
	public void Clear()
	{
		if(queue != null)
			queue.clear();
	}
	
	public void Offer(byte[] buf) 
	{
		if(queue !=null)
		{
			// Offer takes the write lock and Poll the read lock, so several pollers may hold the
			// lock at once. Clear and Size take no lock.
			lock.writeLock().lock();
			if(queue != null)
			{
				try {
					queue.offer(buf, 0, TimeUnit.MICROSECONDS);
				} catch (InterruptedException e) 
				{
				}
			}
			lock.writeLock().unlock();
		}
	}
	
	public byte[] Poll() 
	{
		if(queue == null)
			return null;
		
		lock.readLock().lock();
		byte[] buf = null;
		
		try {
			buf=queue.poll(0, TimeUnit.MICROSECONDS);
		} catch (InterruptedException e) 
		{
		}
		
		lock.readLock().unlock();
		
		return buf;
	}	
	
	public int Size()
	{
		return queue == null ? 0 : queue.size();
	}
	
}

/*
 * Keeps a synchronized first-in, first-out queue of video frames. Producers append at the tail and
 * consumers take from the head, while a separate count tracks the number of frames.
 */
package com.peltanix.ui.frame;

import java.util.LinkedList;

public class VideoFrameQueue
{		
	public volatile LinkedList<VideoFrame> listData = new LinkedList<VideoFrame>();
	
	private volatile int count = 0;

	/**
	 * 加入队尾
	 */
	public synchronized void addLast(VideoFrame vFrame)
	{
		listData.addLast(vFrame);
		count++;
	}
	public synchronized int getCount(){
		return count;
	}
	public synchronized void removeAll(){
		if (listData.isEmpty()) {
			
		}else{
			listData.clear();
		}
		count=0;
	}
	/**
	 * 从队头移除元素
	 */
	public synchronized VideoFrame removeHead()
	{
		// Returns null on an empty queue, so callers can poll without catching the
		// NoSuchElementException that removeFirst would throw.
		if(count == 0)
		{
			return null;
		}
		
		VideoFrame vFrame = listData.removeFirst();
		count--;
		return vFrame;
	}
}

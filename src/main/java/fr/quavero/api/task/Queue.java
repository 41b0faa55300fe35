package fr.quavero.api.task;

import fr.quavero.api.QuaveroAPI;

import java.util.ArrayList;

public abstract class Queue<T> {
	ArrayList<T> mBlocks = new ArrayList<T>();
	
	static {
		QuaveroAPI.validate();
	}
	
	public Queue() { }
	
	/**
	 * Only the first block starts processing. Later blocks wait until dequeue() removes the head.
	 */
	void queue(T block) {
		mBlocks.add(block);
		if (mBlocks.size() == 1) {
			processNext();
		}
	}
	
	/**
	 * Must be called exactly once per finished block. It drops the head and starts the next block.
	 */
	void dequeue() {
		mBlocks.remove(0);
		processNext();
	}
	
	/**
	 * Takes out a block that has not started. A waiting block just leaves; the head, whose run
	 * was called off, hands on to the next block.
	 */
	void remove(T block) {
		if (mBlocks.indexOf(block) == 0) {
			dequeue();
		} else {
			mBlocks.remove(block);
		}
	}
	
	public int size() {
		return mBlocks.size();
	}
	
	public void processNext() {
		T block = null;
		if (mBlocks.size() > 0) {
			block = mBlocks.get(0);
		}
		
		if (block != null) {
			execute(block);
		}
	}
	
	public abstract void execute(T block);
}

// Stand-in for the Baidu speech SDK's speech data (com.baidu.speechsynthesizer.data.a): the PCM
// chunks the player com.baidu.speechsynthesizer.b.a plays, filled by a producer with add, setTotal and end.
package com.baidu.speechsynthesizer.data;

import java.util.ArrayDeque;

public class a {

	private final ArrayDeque<byte[]> chunks = new ArrayDeque<byte[]>();
	private int total;
	private boolean ended;

	/** Adds a chunk of 16-bit mono PCM. */
	public synchronized void add(byte[] chunk) {
		chunks.add(chunk);
	}

	/** The total size of the speech in bytes, for the played percent. */
	public synchronized void setTotal(int bytes) {
		total = bytes;
	}

	/** Marks that no more chunks will be added. */
	public synchronized void end() {
		ended = true;
	}

	/** The next chunk, or null when none is ready. */
	public synchronized byte[] e() {
		return chunks.poll();
	}

	/** Whether all data has come. */
	public synchronized boolean c() {
		return ended;
	}

	/** Whether more is still to be fetched: chunks waiting or more to come. */
	public synchronized boolean d() {
		return !ended || !chunks.isEmpty();
	}

	/** The percent played once that many bytes are written; 0 while the total is unknown. */
	public synchronized int b(int bytes) {
		return total > 0 ? (int) (bytes * 100L / total) : 0;
	}
}

/*
 * Counting semaphore built on the object's own monitor. current counts holders and maximum caps
 * them. acquire waits while full, and release decrements without going below zero and wakes every
 * waiter.
 */
package cz.obranix.embedded.core;

public class Semaphore {
	private volatile int maximum;
	private volatile int current;

	public Semaphore() {
		this(1, 0);
	}

	public Semaphore(int maximum) {
		this(maximum, 0);
	}

	public Semaphore(int maximum, int initial) {
		// A maximum of zero or less becomes 1 and a negative initial count becomes 0.
		this.maximum = maximum <= 0 ? 1 : maximum;
		this.current = initial < 0 ? 0 : initial;
	}

	public synchronized void acquire() throws InterruptedException {
		while (this.maximum <= this.current) {
			this.wait();
		}
		++this.current;
	}

	public synchronized int available() {
		return this.maximum - this.current;
	}

	public synchronized int capacity() {
		return this.maximum;
	}

	public synchronized int current() {
		return this.current;
	}

	public synchronized void release() {
		// Extra releases are ignored once current is 0, so available() never exceeds capacity().
		if (this.current > 0)
			--this.current;
		notifyAll();
	}

	public synchronized boolean tryAcquire() {
		// The check and the acquire run under the same lock, so acquire cannot block here.
		if (this.maximum <= this.current) {
			return false;
		}
		try {
			this.acquire();
			return true;
		} catch (InterruptedException ex) {
			Logger.severe("Semaphore acquisition failed due to code logic error, semaphore internal state unknown.", ex);
			return false;
		}
	}

	public synchronized boolean tryAcquire(long timeout) throws InterruptedException {
		// A timeout of 0 means wait with no time limit.
		if (0 == timeout) {
			this.acquire();
			return true;
		}

		final long startTime = System.currentTimeMillis();
		for (long time = startTime; time - startTime < timeout; time = System.currentTimeMillis()) {
			if (this.tryAcquire()) {
				return true;
			}
			// Waits only for the time left, e.g. timeout 500 after 200 ms waits 300 ms; wait
			// releases the monitor so release() can run and notify.
			this.wait(startTime + timeout - time);
		}
		return false;
	}
}

/*
 * Keeps returned pooled connections on a stack and hands the most recently returned one out again.
 * All three methods synchronize on the cache, so pushing, popping and notifyAll share one monitor.
 */
package jdbc.FrontBase;

import java.util.Stack;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

class FBJConnectionCache implements ConnectionEventListener {

	private Stack stack;

	public FBJConnectionCache() {
		stack = new Stack();
	}

	public synchronized void connectionClosed(ConnectionEvent event) {
		FBJPooledConnection fpc = (FBJPooledConnection) event.getSource();
		if (fpc.getOccupied()) {
			// still in use, so it is not returned to the cache
			return;
		}
		fpc.reset();
		stack.push(fpc);
		notifyAll();
	}

	public synchronized void connectionErrorOccurred(ConnectionEvent event) {
		System.err.println(event.getSQLException());
		notifyAll();
	}

	/**
	 * Returns null at once when the stack is empty rather than waiting.
	 */
	public synchronized FBJPooledConnection lookup() {
		if (stack.empty())
			return null;

		return (FBJPooledConnection) stack.pop();
	}
}

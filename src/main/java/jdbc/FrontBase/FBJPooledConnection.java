package jdbc.FrontBase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * This class represents the physical connection to the server. The getConnection method
 * hands this connection out to one client at a time; closing it while occupied releases it
 * back to the pool and notifies the registered listeners.
 */
class FBJPooledConnection extends FBJConnection implements PooledConnection{

	private ArrayList listeners=new ArrayList();
	private boolean occupied;

FBJPooledConnection(FBJURL url)throws SQLException{
	super(url);
	setOccupied(false);
}


/**
 * Returns the real connection to the database.
 *
 * @exception SQLException thrown if the connection is already handed out to
 * 	a client or the physical connection has been closed.
 * @return a connection object the pool manager can occupy temporarily.
 */
public Connection getConnection()throws SQLException{
	if(this.occupied)throw new SQLException("Connection not available");
	if(this.isClosed())throw new SQLException("Connection can not be optained since the physical connection has been closed.");
	setOccupied(true);
	return this;
}

void setOccupied(boolean occupied){
	this.occupied=occupied;
}

boolean getOccupied(){
	return this.occupied;
}


/*********************************************************************************
 * The following are the JDBC interface methods
*/
public void close()throws SQLException{
	if(!this.occupied) {
		super.close();
		return;
	} else {
	
		this.setOccupied(false);
		ConnectionEvent event = new ConnectionEvent(this);
		synchronized(listeners){
			Iterator iterator = this.listeners.iterator();
			while(iterator.hasNext()){
				ConnectionEventListener cel = (ConnectionEventListener) iterator.next();
				if( event.getSQLException()!=null ) {
					cel.connectionErrorOccurred(event);
				} else
					cel.connectionClosed(event);
			}
		}
	}
}

public void addConnectionEventListener(ConnectionEventListener listener){
	if( listener==null )
		return;
	synchronized( listeners ){
		listeners.add(listener);
	}
}

public void removeConnectionEventListener(ConnectionEventListener listener){
	if( listener==null )
		return;
	synchronized( listeners ){
		listeners.remove(listener);
	}
}

/**
 * No statement events are sent: the driver has no prepared statements.
 */
public void addStatementEventListener(StatementEventListener listener){
}

public void removeStatementEventListener(StatementEventListener listener){
}

public void reset(){
	setOccupied(false);
	listeners = new ArrayList();
}

}// end class FBJPooledConnection

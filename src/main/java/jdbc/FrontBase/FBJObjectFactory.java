/*
 * Rebuilds the driver's data-source and pool objects from JNDI references by comparing the
 * reference's class name and copying its named string addresses into a new instance's setters; any
 * other class name yields null, so the naming service can try another factory.
 */
package jdbc.FrontBase;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 *	Reference factory for FBJDataSources, FBJConnectionPoolDataSources and FBJConnectionPoolModules.
 */
public class FBJObjectFactory implements ObjectFactory{

	/**
	 * Reference.get returns null for a missing address name, so every address read for a matched
	 * class must exist or getContent raises NullPointerException.
	 */
	public Object getObjectInstance(Object refObj,Name name,Context nameCtx,Hashtable env) throws Exception{
		Reference ref=(Reference)refObj;

		if(ref.getClassName().equals("jdbc.FrontBase.FBJDataSource")){
			FBJDataSource fds=new FBJDataSource();

			fds.setServerName((String)ref.get("serverName").getContent());
			fds.setDatabaseName((String)ref.get("databaseName").getContent());
			fds.setUser((String)ref.get("user").getContent());
			fds.setPassword((String)ref.get("password").getContent());

			return fds;
		}
		if(ref.getClassName().equals("jdbc.FrontBase.FBJConnectionPoolModule")){
			FBJConnectionPoolModule fpm=new FBJConnectionPoolModule();

			fpm.setDataSourceName((String)ref.get("dataSourceName").getContent());

			return fpm;
		}
		if(ref.getClassName().equals("jdbc.FrontBase.FBJConnectionPoolDataSource")){
			FBJConnectionPoolDataSource fpds=new FBJConnectionPoolDataSource();

			fpds.setServerName((String)ref.get("serverName").getContent());
			fpds.setDatabaseName((String)ref.get("databaseName").getContent());
			fpds.setUser((String)ref.get("user").getContent());
			fpds.setPassword((String)ref.get("password").getContent());

			return fpds;
		}
		
		// Returning null tells the JNDI naming manager that this factory cannot build the
		// referenced object.
		return null;
	}
}

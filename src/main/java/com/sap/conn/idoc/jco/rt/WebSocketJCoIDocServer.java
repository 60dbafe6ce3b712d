/*
 * WebSocket-based JCo server that also accepts IDocs. It forwards the IDoc-specific settings
 * (repositories, handler factory, enforce flag and partner profile release) to a
 * GenericJCoIDocServer built from the same properties. Starting runs the generic part first,
 * installs a default IDoc call handler factory if none was set, and then starts the WebSocket
 * server. Workers it creates are WebSocketJCoIDocServerWorker instances.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.jco.JCoIDocHandlerFactory;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.rt.AbstractServerWorker;
import com.sap.conn.jco.rt.IServerManager;
import com.sap.conn.jco.rt.ServerInternal;
import com.sap.conn.jco.rt.WebSocketServer;
import com.sap.conn.jco.server.JCoServerContextInfo;

import java.util.Properties;

final class WebSocketJCoIDocServer extends WebSocketServer implements ServerAndIDocServerInternal
{
	private final GenericJCoIDocServer genericServer;		// contains implementation


	WebSocketJCoIDocServer(Properties serverProps, IServerManager serverManager)
	    throws JCoException
	{
		super(serverProps, serverManager);
		// Shares the inherited jcoRepositoryBox with the generic part.
		genericServer = new GenericJCoIDocServer(serverProps, jcoRepositoryBox);
	}

	@Override
	public void updateOnChange(ServerInternal currentInstance) throws JCoException
	{
		super.updateOnChange(currentInstance);
		// The IDoc handler factory is carried over only from another instance of this class; any
		// other type leaves the current factory as it is.
		if(currentInstance instanceof WebSocketJCoIDocServer)
		{
			this.setIDocHandlerFactory(((WebSocketJCoIDocServer)currentInstance).getIDocHandlerFactory());
		}
	}

	@Override
	public void setIDocRepository(JCoDestination dest)
	{
		genericServer.setIDocRepository(dest);    
	}

	@Override
	public void setIDocRepository(IDocRepository repo)
	{
		genericServer.setIDocRepository(repo);    
	}

	@Override
	public void setIDocRepository(String sid, String client, JCoDestination dest) throws IDocRuntimeException
	{
		genericServer.setIDocRepository(sid, client, dest);
	}

	@Override
	public void setIDocRepository(String sid, String client, IDocRepository repo) throws IDocRuntimeException
	{
		genericServer.setIDocRepository(sid, client, repo);
	}

	@Override
	public IDocRepository getIDocRepository()
	{
		return genericServer.getIDocRepository();
	}

	@Override
	public IDocRepository getIDocRepository(JCoServerContextInfo serverCtx)
	{
		return genericServer.getIDocRepository(serverCtx);
	}

	@Override
	public void setIDocHandlerFactory(JCoIDocHandlerFactory idocHandlerFactory)
	{
		genericServer.setIDocHandlerFactory(idocHandlerFactory);    
	}

	@Override
	public JCoIDocHandlerFactory getIDocHandlerFactory()
	{
		return genericServer.getIDocHandlerFactory();
	}

	@Override
	public void start()
	{
		genericServer.start();
		// A call handler factory set before start is kept; only a missing one gets the default.
		if(getCallHandlerFactory() == null)
		{
			setCallHandlerFactory(new DefaultJCoIDocCallHandlerFactory());
		}
		super.start();
	}

	@Override
	public void setEnforceIDocHandlerFactory(boolean enforceIDocHandlerFactory)
	{
		genericServer.setEnforceIDocHandlerFactory(enforceIDocHandlerFactory);    
	}

	protected AbstractServerWorker createServerWorkerInstance()
	{
		// Each new worker is given this server.
		return new WebSocketJCoIDocServerWorker(this);
	}

	@Override
	public boolean usesPartnerProfileRelease()
	{
		return genericServer.usesPartnerProfileRelease();
	}
}

/*
 * Extends the CPIC-based JCo server with IDoc handling by forwarding every IDoc repository and
 * IDoc handler factory method to a GenericJCoIDocServer. That generic server is built in the
 * constructor from the same properties and the inherited repository box. start runs the generic
 * server's start before the inherited start, and in between fills in a call handler factory that
 * returns no handlers if none was set. Workers are created as DefaultJCoIDocServerWorker instances
 * bound to this server, and updateOnChange carries the IDoc handler factory over from a replaced
 * server of the same class.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.jco.JCoIDocHandlerFactory;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.rt.AbstractServerWorker;
import com.sap.conn.jco.rt.CPICServer;
import com.sap.conn.jco.rt.IServerManager;
import com.sap.conn.jco.rt.ServerInternal;
import com.sap.conn.jco.server.JCoServerContextInfo;

import java.util.Properties;

final class DefaultJCoIDocServer extends CPICServer implements ServerAndIDocServerInternal
{

    private final GenericJCoIDocServer genericServer;

    DefaultJCoIDocServer(Properties serverProps, IServerManager serverManager) throws JCoException
    {
        super (serverProps, serverManager);
        // Reads the inherited jcoRepositoryBox, which is available here only because the super
        // constructor has already run.
        genericServer = new GenericJCoIDocServer(serverProps, jcoRepositoryBox);
    }

    @Override
    public void updateOnChange(ServerInternal oldServer) throws JCoException
    {
        super.updateOnChange(oldServer);
        // Only an old server of this same class has an IDoc handler factory to copy; for any other
        // server the current factory is kept.
        if (oldServer instanceof DefaultJCoIDocServer)
        {
            setIDocHandlerFactory(((DefaultJCoIDocServer)oldServer).getIDocHandlerFactory());
        }
    }

    // JCoIDocServer interface implementation

	public void setIDocRepository(JCoDestination destination)
	{
        genericServer.setIDocRepository(destination);
	}

	public void setIDocRepository(IDocRepository idocRepository)
	{
        genericServer.setIDocRepository(idocRepository);
	}

	public void setIDocRepository(String sid, String client, JCoDestination destination) throws IDocRuntimeException
	{
		genericServer.setIDocRepository(sid, client, destination);
	}

	public void setIDocRepository(String sid, String client, IDocRepository idocRepository) throws IDocRuntimeException
	{
		genericServer.setIDocRepository(sid, client, idocRepository);
	}

	public IDocRepository getIDocRepository()
	{
        return genericServer.getIDocRepository();
	}

	public IDocRepository getIDocRepository(JCoServerContextInfo serverCtx)
	{
        return genericServer.getIDocRepository(serverCtx);
	}

	public void setIDocHandlerFactory(JCoIDocHandlerFactory idocHandlerFactory)
	{
        genericServer.setIDocHandlerFactory(idocHandlerFactory);
	}

	public JCoIDocHandlerFactory getIDocHandlerFactory()
	{
		return genericServer.getIDocHandlerFactory();
	}

    public void start()
    {
        genericServer.start();

        // A default call handler factory is set if none has been set.
        if (getCallHandlerFactory() == null)
        {
            setCallHandlerFactory(new DefaultJCoIDocCallHandlerFactory());
        }
        super.start();
    }

    public void setEnforceIDocHandlerFactory(boolean enable)
    {
        genericServer.setEnforceIDocHandlerFactory(enable);
    }

    @Override
    protected AbstractServerWorker createServerWorkerInstance()
    {
        // Every worker the inherited server machinery creates is therefore IDoc-aware and routes
        // calls through this server's generic IDoc logic.
        return new DefaultJCoIDocServerWorker(this);
    }

    public boolean usesPartnerProfileRelease()
    {
        return genericServer.usesPartnerProfileRelease();
    }

}

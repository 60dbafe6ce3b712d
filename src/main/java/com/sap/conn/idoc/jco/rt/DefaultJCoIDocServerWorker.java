/*
 * Server worker for DefaultJCoIDocServer that keeps the CPIC worker's connection handling but
 * replaces its call dispatcher. The replacement is a proxy onto a GenericJCoIDocServerWorker's
 * IDocDispatcher, so function lookup and request handling for each call go through the generic
 * IDoc logic. The generic side reads the connection handle, context and server through the
 * IDocServerWorkerInternal methods. It obtains function or request dispatchers from the two
 * factory methods, whose inner classes only expose the inherited handleRequest behind the generic
 * dispatcher interface.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.AbapClassException;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.rt.AbstractServerWorker;
import com.sap.conn.jco.rt.CPICServerWorker;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerFunctionHandlerFactory;
import com.sap.conn.jco.server.JCoServerRequestHandlerFactory;

final class DefaultJCoIDocServerWorker extends CPICServerWorker implements IDocServerWorkerInternal
{
    /**
     * The generic IDoc server worker this worker delegates to.
     */
    private final GenericJCoIDocServerWorker serverWorker;

    /**
     * Constructs this server worker.
     *
     * @param server   The server this worker works for.
     */
    DefaultJCoIDocServerWorker(DefaultJCoIDocServer server)
    {
        super(server);

        // Some setup for generic Server Worker
        serverWorker = new GenericJCoIDocServerWorker(this);
        // Must come after the serverWorker assignment, because the IDocDispatcherProxy constructor
        // reads serverWorker to build its inner dispatcher.
        callDispatcher = new IDocDispatcherProxy(server);
    }

    /**
     * An {@link com.sap.conn.jco.rt.AbstractServerWorker.FunctionDispatcher}
     * implementing interface {@link GenericJCoIDocServerWorker.IDocServerFunctionDispatcher}.
     */
    private class FunctionDispatcherIDocServer extends AbstractServerWorker.FunctionDispatcher
    implements GenericJCoIDocServerWorker.IDocServerFunctionDispatcher
    {
        FunctionDispatcherIDocServer(JCoServerFunctionHandlerFactory factory)
        {
            // The enclosing worker is passed as owner, so the dispatcher works on this worker's
            // connection and context.
            super(DefaultJCoIDocServerWorker.this, factory);
        }

        @Override
        public void handleRequest(JCoServerContext ctx, JCoFunction function) throws AbapException, AbapClassException
        {
            super.handleRequest(ctx, function);
        }
    }

    private class RequestDispatcherIDocServer extends AbstractServerWorker.RequestDispatcher
    implements GenericJCoIDocServerWorker.IDocServerFunctionDispatcher
    {
        RequestDispatcherIDocServer(JCoServerRequestHandlerFactory factory)
        {
            super(DefaultJCoIDocServerWorker.this, factory);
        }

        @Override
        public void handleRequest(JCoServerContext ctx, JCoFunction function) throws AbapException, AbapClassException
        {
            super.handleRequest(ctx, function);
        }
    }

    /**
     * A call dispatcher delegating to the generic worker's IDoc dispatcher.
     */
    private class IDocDispatcherProxy extends AbstractServerWorker.CallDispatcher
    {
        private final GenericJCoIDocServerWorker.IDocDispatcher dispatcherProxy;

        private IDocDispatcherProxy(final ServerAndIDocServerInternal server)
        {
            super(DefaultJCoIDocServerWorker.this);
            // Creates an IDocDispatcher as an inner object of the generic worker, tying it to that
            // worker's state rather than to this class.
            dispatcherProxy = serverWorker.new IDocDispatcher(server);
        }

        public JCoFunction getFunction(JCoServerContext ctx, String functionName) throws JCoException
        {
            return dispatcherProxy.getFunction(ctx, functionName);
        }

        public void handleRequest(JCoServerContext ctx, JCoFunction function)
            throws AbapException, AbapClassException
        {
            dispatcherProxy.handleRequest(ctx,function);
        }

    }

    // Methods implemented for IDocServerWorkerInternal

    public long getConnHandle()
    {
        // Exposes the inherited connection handle under the name the IDocServerWorkerInternal
        // interface expects.
        return super.getConnectionHandle();
    }

    public JCoServerContext getContextInternal()
    {
        return ctx;
    }

    public ServerAndIDocServerInternal getServer()
    {
        // The constructor accepts only a DefaultJCoIDocServer, which implements
        // ServerAndIDocServerInternal, so the cast holds for the server passed there.
        return (ServerAndIDocServerInternal)server;
    }

    // Dispatcher factories

    public GenericJCoIDocServerWorker.IDocServerFunctionDispatcher getFunctionDispatcherIDocServer(final JCoServerFunctionHandlerFactory factory)
    {
        return new FunctionDispatcherIDocServer(factory);
    }

    public GenericJCoIDocServerWorker.IDocServerFunctionDispatcher getRequestDispatcherIDocServer(final JCoServerRequestHandlerFactory factory)
    {
        return new RequestDispatcherIDocServer(factory);
    }

}

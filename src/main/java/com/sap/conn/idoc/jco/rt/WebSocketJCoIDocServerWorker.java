/*
 * Adapts a web-socket server worker to the IDoc worker interface, delegating the IDoc-specific
 * work to a GenericJCoIDocServerWorker built around this worker. The constructor replaces the
 * inherited call dispatcher with a proxy that forwards getFunction and handleRequest to the
 * generic worker's IDocDispatcher. Two inner dispatcher classes wrap the inherited function and
 * request dispatchers so the generic worker can call them through IDocServerFunctionDispatcher.
 * The getters return the inherited connection handle, context and server to the generic worker.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.AbapClassException;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.rt.AbstractServerWorker;
import com.sap.conn.jco.rt.WebSocketServerWorker;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerFunctionHandlerFactory;
import com.sap.conn.jco.server.JCoServerRequestHandlerFactory;

/**
 * Web socket based implementation of {@link IDocServerWorkerInternal} that operates on iDoc server
 * level.
 */
final class WebSocketJCoIDocServerWorker extends WebSocketServerWorker implements
        IDocServerWorkerInternal
{
    /**
     * Holds the IDoc logic for this worker; the dispatcher proxy is created from it, so it must be
     * set before callDispatcher.
     */
    private final GenericJCoIDocServerWorker serverWorker;

    WebSocketJCoIDocServerWorker(WebSocketJCoIDocServer server)
    {
        super(server);
        // The order matters: IDocDispatcherProxy's constructor dereferences serverWorker, so
        // swapping these two lines would throw a NullPointerException.
        serverWorker = new GenericJCoIDocServerWorker(this);
        callDispatcher = new IDocDispatcherProxy(server);
    }

    /**
     * Wraps the inherited function dispatcher in IDocServerFunctionDispatcher so the generic
     * worker can call handleRequest on it.
     */
    private class FunctionDispatcherIDocServer extends AbstractServerWorker.FunctionDispatcher implements
        GenericJCoIDocServerWorker.IDocServerFunctionDispatcher
    {
        FunctionDispatcherIDocServer(JCoServerFunctionHandlerFactory factory)
        {
            super(WebSocketJCoIDocServerWorker.this, factory);
        }

        @Override
        public void handleRequest(JCoServerContext serverCtx, JCoFunction function)
                throws AbapException, AbapClassException
        {
            // propagate back to superclass method 
            super.handleRequest(serverCtx, function);
        }
    }

    /**
     * Same as the function-dispatcher wrapper, but for request-handler factories.
     */
    private class RequestDispatcherIDocServer extends AbstractServerWorker.RequestDispatcher implements
        GenericJCoIDocServerWorker.IDocServerFunctionDispatcher
    {
        RequestDispatcherIDocServer(JCoServerRequestHandlerFactory factory)
        {
            super(WebSocketJCoIDocServerWorker.this, factory);
        }

        @Override
        public void handleRequest(JCoServerContext serverCtx, JCoFunction function)
                throws AbapException, AbapClassException
        {
            // propagate back to superclass method 
            super.handleRequest(serverCtx, function);
        }
    }

    /**
     * Makes the inherited call-dispatching path forward both function lookup and request handling
     * to the generic worker's IDoc dispatcher.
     */
    private class IDocDispatcherProxy extends AbstractServerWorker.CallDispatcher
    {
        private final GenericJCoIDocServerWorker.IDocDispatcher dispatcherProxy;

        private IDocDispatcherProxy(ServerAndIDocServerInternal server)
        {
            super(WebSocketJCoIDocServerWorker.this);
            // The qualified new binds the dispatcher to this worker's serverWorker instance.
            dispatcherProxy = serverWorker.new IDocDispatcher(server);
        }

        public JCoFunction getFunction(JCoServerContext serverCtx, String functionName)
                throws JCoException
        {
            return dispatcherProxy.getFunction(serverCtx, functionName);
        }

        public void handleRequest(JCoServerContext serverCtx, JCoFunction function)
                throws AbapException, AbapClassException
        {
            dispatcherProxy.handleRequest(serverCtx, function);
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // IDoc-specific implementation of the IDocServerWorkerInternal
    // interface
    // ///////////////////////////////////////////////////////////////////
    @Override
    public long getConnHandle()
    {
        return getConnectionHandle();
    }

    @Override
    public JCoServerContext getContextInternal()
    {
        return ctx;
    }

    @Override
    public ServerAndIDocServerInternal getServer()
    {
        // The cast holds for the server passed to the constructor, because that server is also
        // handed to IDocDispatcherProxy, which takes a ServerAndIDocServerInternal.
        return (ServerAndIDocServerInternal)server;
    }

    @Override
    public GenericJCoIDocServerWorker.IDocServerFunctionDispatcher getFunctionDispatcherIDocServer(
            JCoServerFunctionHandlerFactory callHandlerFactory)
    {
        // Each call builds a new dispatcher around the given factory; nothing is cached.
        return new FunctionDispatcherIDocServer(callHandlerFactory);
    }

    @Override
    public GenericJCoIDocServerWorker.IDocServerFunctionDispatcher getRequestDispatcherIDocServer(
            JCoServerRequestHandlerFactory callHandlerFactory)
    {
        return new RequestDispatcherIDocServer(callHandlerFactory);
    }
}

/*
 * Function handler factory that DefaultJCoIDocServer installs when no call handler factory was
 * set; it answers every function name with null, so it provides no handler.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.server.DefaultServerHandlerFactory;
import com.sap.conn.jco.server.JCoServerContext;
import com.sap.conn.jco.server.JCoServerFunctionHandler;

final class DefaultJCoIDocCallHandlerFactory extends DefaultServerHandlerFactory.FunctionHandlerFactory
{

    @Override
    public JCoServerFunctionHandler getCallHandler(JCoServerContext serverCtx, String functionName)
    {
        // No function handler is provided.
        return null;
    }

}

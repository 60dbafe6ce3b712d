package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.jco.JCoIDocHandler;
import com.sap.conn.idoc.jco.JCoIDocHandlerFactory;
import com.sap.conn.idoc.jco.JCoIDocServerContext;

/**
 * A <code>JCoIDocHandlerFactory</code> that provides no IDoc handler.
 */

public class DefaultIDocHandlerFactory implements JCoIDocHandlerFactory
{

	/**
     * Provides no IDoc handler.
     *
	 * @param serverCtx JCoIDocServerContext
	 * @return always <code>null</code>
	 */
    @Override
    public JCoIDocHandler getIDocHandler(JCoIDocServerContext serverCtx){
        // serverCtx is ignored. Every server context gets null, so a server using this factory has
        // no handler for incoming IDocs.
        return null;
    }
}

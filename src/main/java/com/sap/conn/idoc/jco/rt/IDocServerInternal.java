package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.jco.JCoIDocServer;

/**
 * The internal interface of an {@link com.sap.conn.idoc.jco.JCoIDocServer}
 */
interface IDocServerInternal extends JCoIDocServer {
	/**
	 * Kept as the server's setting; it is not read by the IDoc dispatch code.
	 */
	void setEnforceIDocHandlerFactory(boolean enforceIDocHandlerFactory);
	/**
	 * @return true, if the IDoc data is interpreted in release-specific format,
	 * taking the release read from the partner profile into concern.
	 */
	boolean usesPartnerProfileRelease();
}

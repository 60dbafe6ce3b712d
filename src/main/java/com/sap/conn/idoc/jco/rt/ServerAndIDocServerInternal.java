/*
 * Combines the IDoc server and JCo server internal interfaces into one type.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.jco.rt.ServerInternal;

public interface ServerAndIDocServerInternal extends IDocServerInternal, ServerInternal
{
}

/*
 * Stand-in (not the real connector): the tenant a monitoring request is made for (there is one).
 */
package com.sap.conn.jco.rt;

public class TenantContext
{
}

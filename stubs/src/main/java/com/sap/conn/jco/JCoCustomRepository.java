/*
 * Stand-in (not the real connector): a repository filled by the application.
 */
package com.sap.conn.jco;

public interface JCoCustomRepository extends JCoRepository
{
}

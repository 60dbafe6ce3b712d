package com.sap.conn.idoc.rt.record;

import java.io.Serializable;

/**
 * Extra metadata of a single record field, kept beside the generic field layout. Users cast it
 * to the implementation they attached, e.g. DefaultIDocFieldMetaData.
 */
public interface ExtendedFieldMetaData extends Serializable
{
}

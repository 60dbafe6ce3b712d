/*
 * Wraps an IDoc failure together with the record it concerns and, optionally, a field name, and
 * adds that context to the inherited message. The constructors chain to the group, message and
 * optional cause forms, then store the record and the field name. getDocument and getSegment work
 * out their results from the record's runtime type, and getMessage combines them into a readable
 * report.
 */
package com.sap.conn.idoc;

import com.sap.conn.idoc.rt.DefaultIDocRuntime;

/**
 * Exception thrown when there is a problem with a field/record element
 * of an IDoc.
 */
public class IDocElementException extends IDocException {
    private static final long serialVersionUID = 1000L;

    /**
     * The record the failure relates to. The two shortest constructors leave it null, so every
     * context lookup below must handle null.
     */
    private IDocRecord m_record = null;
    private String     m_fieldName = null;

    protected IDocElementException(final int group, String message, Throwable cause) {
        super(group, message, cause);
    }

    protected IDocElementException(final int group, String message) {
        super(group, message);
    }

    protected IDocElementException(final int group, IDocRecord record, String message, Throwable cause) {
        this(group, message, cause);
        m_record = record;
    }

    protected IDocElementException(final int group, IDocRecord record, String message) {
        this(group, message);
        m_record = record;
    }

    protected IDocElementException(final int group, IDocRecord record, String fieldName, String message, Throwable cause) {
        this(group, message, cause);
        m_record = record;
        m_fieldName = fieldName;
    }

    protected IDocElementException(final int group, IDocRecord record, String fieldName, String message) {
        this(group, message);
        m_record = record;
        m_fieldName = fieldName;
    }

    /**
     * Returns the document of the record where the exception occurred.
     * @return The document, or null if unknown.
     */
    public IDocDocument getDocument() {
        IDocDocument document = null;

        // A document record is its own document, and a segment reports its owning document through
        // getDocument. Any other record type, or null, yields null.
        if (m_record instanceof IDocDocument) {
            document = (IDocDocument) m_record;
        } else if (m_record instanceof IDocSegment) {
            document = ((IDocSegment)m_record).getDocument();
        } 

        return document;
    }

    /**
     * Returns the name of the field, if known, that causes this exception.
     * @return Name of field or null if unknown.
     */
    public String getFieldName() {
       return m_fieldName;
    }

    /**
     * Returns the record where the exception occurred.
     * @return the record where the exception occurred.
     */
    public IDocRecord getRecord() {
       return m_record;
    }

    /**
     * Returns the segment where the exception occurred.
     * @return The segment, or null if the record is not a segment.
     */
    public IDocSegment getSegment() {
       IDocSegment segment = null;

       if (m_record instanceof IDocSegment) {
          segment = (IDocSegment) m_record;
       }
       return segment;
    }

    @Override
    public String getMessage() {
        final String CRLF = DefaultIDocRuntime.CRLF;

        String msg = super.getMessage();

        // The inherited message already holds the "(group) KEY: " prefix, so it is not null here.
        // The extra 300 chars only set a starting size for the appended context.
        StringBuilder buf = new StringBuilder(msg.length()+300);
        buf.append(msg);

        // The first context part starts on a new line and each later part is joined with "; ". A
        // segment inside a document therefore gives "...DOCUMENT: type=T, number=42; SEGMENT:
        // type=S, definition=D".
        String sep   = CRLF;
        String value = null;

        final IDocDocument doc = getDocument();

        if (doc != null) {
            buf.append(sep).append("DOCUMENT: type=");
            buf.append(doc.getIDocType());

            value = doc.getIDocTypeExtension();

            if ((value != null) && (value.length() > 0)) {
                buf.append(", type extension=");
                buf.append(value);
            }

            value = doc.getIDocNumber();

            if ((value != null) && (value.length() > 0)) {
                buf.append(", number=");
                buf.append(value);
            }

            sep = "; ";
        }
        
        IDocSegment segment = getSegment();

        if (segment != null) {
            buf.append(sep).append("SEGMENT: type=");
            buf.append(segment.getType());

            buf.append(", definition=");
            buf.append(segment.getDefinition());

            sep = "; ";
        }

        final IDocRecord record = getRecord();

        // Generic record metadata is shown only when the record is neither a document nor a
        // segment. This part always starts on a new line instead of using sep.
        if (record != null && doc == null && segment == null) {
            String recName = null;
            IDocRecordMetaData rmd = record.getRecordMetaData();
            if (rmd != null) {
                recName = rmd.getName();
            }

            if (recName != null) {
                buf.append(CRLF).append("RECORDD: meta data name=").append(recName);
                sep = "; ";
            }
        }

        String fieldName = getFieldName();

        if (fieldName != null) {
            buf.append(sep).append("FIELD: name=");
            buf.append(fieldName);

            if (record != null) {
                // Both lookups share one catch-all. If the datatype lookup throws, neither the
                // datatype nor the value is added. If only getString throws, the datatype stays
                // and the value is left out, so building the message does not fail on field
                // access.
                try {
                    IDocRecordMetaData rmd = record.getRecordMetaData();
                    if (rmd != null) {
                        value = rmd.getDatatype(fieldName).name();
                        buf.append(", datatype=").append(value);
                    }

                    value = record.getString(fieldName);
                    buf.append(", value=").append(value);
                } catch(Throwable t) {
                }
            }
        }

        return buf.toString();
    }
}

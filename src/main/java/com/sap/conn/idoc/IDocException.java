package com.sap.conn.idoc;

/**
 * Exception thrown when an error occurs working with IDoc data.
 */
public class IDocException extends Exception {
    private static final long serialVersionUID = 1000L;

    /** Code indicating an initialization error. */
    public final static int IDOC_ERROR_INITIALIZATION           = 0;
    /** Code indicating an IDoc syntax problem. */
    public final static int IDOC_ERROR_SYNTAX                   = 1;
    /** Code indicating an unsupported operation. */
    public final static int IDOC_ERROR_UNSUPPORTED_OPERATION    = 2;
    /** Code indicating an problem accessing the IDoc metadata. */
    public final static int IDOC_ERROR_METADATA_UNAVAILABLE     = 3;
    /** Code indicating an illegal IDoc type. */
    public final static int IDOC_ERROR_ILLEGAL_TYPE             = 4;
    /** Code indicating that an IDoc field could not be found. */
    public final static int IDOC_ERROR_FIELD_NOT_FOUND          = 5;
    /** Code indicating that an IDoc field could not be converted. */
    public final static int IDOC_ERROR_FIELD_CONVERSION         = 6;
    /** Code indicating that an IDoc could not be parsed. */
    public final static int IDOC_ERROR_PARSE_FAILURE            = 7;
    /** Code indicating that there is no default queue handler specified. */
    public final static int IDOC_ERROR_NO_QUEUE_HANDLER         = 8;

    /**
     * Any int is accepted. Values outside the constants above yield the key IDOC_ERROR_UNKNOWN.
     */
    private int m_group;

    /**
     * Constructs an exception for the specified group
     * with the given message string.
     *
     * @param group
     *         The group number.
     * @param message
     *         The text string of this exception.
     */
    public IDocException(int group, String message) {
        this(group, message, null);
    }

    /**
     * Constructs an exception for the specified group with the
     * given message string and the given cause exception.
     *
     * @param group
     *         The group number.
     * @param message
     *         The text string of this exception.
     * @param cause
     *         Another Throwable which caused this exception.
     */
    public IDocException(int group, String message, Throwable cause) {
        super(message, cause);

        m_group = group;
    }

    /**
     * Returns the group code of this exception.
     *
     * @return The group code of this exception.
     */
    public final int getGroup() {
        return m_group;
    }

    /**
     * Returns the localized message.
     *
     * @return The localized message.
     */
    @Override
    public String getLocalizedMessage() {
        // Delegates to getMessage, so the group prefix and any subclass override apply to the
        // localized text as well.
        return getMessage();
    }

    /**
     * Returns the key for the undelying error.
     *
     * @return The key which describes this error.
     */
    public String getKey() {
       // Fallback for group codes that match none of the constants.
       String result = "IDOC_ERROR_UNKNOWN";

       switch (m_group) {
          case IDOC_ERROR_INITIALIZATION:
             result = "IDOC_ERROR_INITIALIZATION";
             break;
          case IDOC_ERROR_SYNTAX:
             result = "IDOC_ERROR_SYNTAX";
             break;
          case IDOC_ERROR_UNSUPPORTED_OPERATION:
             result = "IDOC_ERROR_UNSUPPORTED_OPERATION";
             break;
          case IDOC_ERROR_METADATA_UNAVAILABLE:
             result = "IDOC_ERROR_METADATA_UNAVAILABLE";
             break;
          case IDOC_ERROR_ILLEGAL_TYPE:
             result = "IDOC_ERROR_ILLEGAL_TYPE";
             break;
          case IDOC_ERROR_FIELD_NOT_FOUND:
             result = "IDOC_ERROR_FIELD_NOT_FOUND";
             break;
          case IDOC_ERROR_FIELD_CONVERSION:
             result = "IDOC_ERROR_FIELD_CONVERSION";
             break;
          case IDOC_ERROR_PARSE_FAILURE:
             result = "IDOC_ERROR_PARSE_FAILURE";
             break;
          case IDOC_ERROR_NO_QUEUE_HANDLER:
             result = "IDOC_ERROR_NO_QUEUE_HANDLER";
             break;
          default:
             break;
       }

       return result;
    }

    /**
     * Subclasses build on this formatted text via super.getMessage(). Example: group 1 with
     * message "bad value" gives "(1) IDOC_ERROR_SYNTAX: bad value".
     */
    @Override
    public String getMessage() {
       String msg = super.getMessage();

       // 40 extra chars cover the parentheses, the group digits and the longest key with its ": ".
       // It is only a size hint, and the builder grows if it is exceeded. A null message, as when
       // only a cause is wrapped, is shown as "null".
       StringBuilder errorText = new StringBuilder((msg == null ? 4 : msg.length())+40);

       errorText.append('(').append(m_group).append(") ");
       errorText.append(getKey()).append(": ");
       errorText.append(msg);

       return errorText.toString();
    }
}

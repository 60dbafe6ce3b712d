package com.sap.conn.idoc;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents an IDoc.
 */
public interface IDocDocument extends IDocRecord, Serializable
{
  /** Constant to check for mandatory fields in the IDoc control record. */
  public final static int CHECK_MANDATORY_DOCUMENT_FIELDS                 = 0x0001;
  /** Constant to check for illegal values in IDoc control record fields. */
  public final static int CHECK_DOCUMENT_FIELD_VALUES                     = 0x0002;
  /** Constant to check for mandatory segments below the IDoc root segment. */
  public final static int CHECK_MANDATORY_SEGMENTS                        = 0x0004;
  /** Constant to check for violations of segment occurrence limits (IDoc version 2 only). */
  public final static int CHECK_SEGMENTS_OCCURRENCE_LIMITS                = 0x0008;
  /** Constant to check for mandatory child segments below the current segment. */
  public final static int CHECK_MANDATORY_CHILD_SEGMENTS                  = 0x0004;
  /** Constant to check for violations of child segment occurrence limits (IDoc version 3 only). */
  public final static int CHECK_CHILD_SEGMENTS_OCCURRENCE_LIMITS          = 0x0008;
  /** Constant to disable datatype checking for document fields when checking the IDoc syntax. */
  public final static int CHECK_WITHOUT_DOCUMENT_FIELD_DATATYPES          = 0x0020;

  /** Constant to check for illegal values in IDoc segment fields. */
  public final static int CHECK_SEGMENT_FIELD_VALUES                      = 0x0200;
  /** Constant to disable datatype checking for segment fields. */
  public final static int CHECK_WITHOUT_SEGMENT_FIELD_DATATYPES           = 0x2000;

  /** Constant to check the current segment only. */
  public final static int CHECK_CURRENT_SEGMENT_ONLY                      = 0x10000;

  /**
   * Checks the mandatory fields in the IDoc control record, i.e. the IDoc number and the segment
   * number fields must not be initial.
   *
   * @throws IDocSyntaxException
   *         When a mandatory fields in the IDoc control record is initial.
   */
  void checkMandatoryFields() throws IDocSyntaxException;

  /**
   * Checks the syntax of the IDoc. The following checks are made:
   * <ul>
   * <li>checks the values of IDoc control record fields;
   * <li>checks whether mandatory segments below the IDoc root segment are available;
   * <li>checks the datatypes of IDoc control record fields (when
   *     {@link IDocRecord#enableFieldDatatypeChecking()} is active).
   * </ul>
   *
   * @throws IDocMetaDataUnavailableException
   *         When the metadata for the IDoc is not available.
   * @throws IDocSyntaxException
   *         When an IDoc is found to be syntactically incorrect.
   */
  void checkSyntax() throws IDocMetaDataUnavailableException, IDocSyntaxException;

  /**
   * Checks the syntax of the IDoc. Which checks are performed is controlled by the flags.
   *
   * @param flags A combination of the integer constants.
   *
   * @throws IDocMetaDataUnavailableException
   *         When the metadata for the IDoc is not available.
   * @throws IDocSyntaxException
   *         When the IDoc syntax is incorrect.
   */
  void checkSyntax( final int flags ) throws IDocMetaDataUnavailableException, IDocSyntaxException;

  /**
   * Removes the number information from all segments.
   */
  void clearSegmentNumbers();

  /**
   * {@inheritDoc}.
   */
  @Override
  void disableFieldDatatypeChecking();

  /**
   * Prevents the datatypes of IDoc structures from being checked when these structures are filled
   * via {@link IDocRecord#setString(String, String)}, {@link IDocRecord#setInt(String, int)},
   * {@link IDocRecord#setLong(String, long)} or {@link IDocRecord#setFloat(String, float)}.
   *
   * @param includeSegments
   * <ul>
   * <li><b>true</b> -- the datatypes of fields in the child segments of the current IDoc structure and the
   *     IDoc's sub-structures will not be checked either.
   * <li><b>false</b> -- datatype checking is disabled for the current IDoc structure only.
   * </ul>
   */
  void disableFieldDatatypeChecking( final boolean includeSegments );

  /**
   * {@inheritDoc}.
   */
  @Override
  void disableFieldValueChecking();

  /**
   * Prevents the field values of this IDoc structure from being checked when these structures are
   * filled via {@link IDocRecord#setInt(String, int)}, {@link IDocRecord#setLong(String, long)},
   * {@link IDocRecord#setFloat(String, float)}.
   *
   * @param includeSegments
   * <ul>
   * <li><b>true</b> -- the field values of the child segments of the current IDoc structure and the
   *     document's sub-structures will not be checked either.
   * <li><b>false</b> -- field value checking is disabled for the current IDoc structure only.
   * </ul>
   */
  void disableFieldValueChecking( final boolean includeSegments );

  /**
   * {@inheritDoc}.
   */
  @Override
  void enableFieldDatatypeChecking();

  /**
   * Enables the datatype checking for the IDoc.
   *
   * @param includeSegments
   * <ul>
   * <li><b>true</b> -- datatypes of fields in the IDoc segments will be checked, too.
   * <li><b>false</b> -- no datatype checking is performed in child segments.
   * </ul>
   */
  void enableFieldDatatypeChecking( final boolean includeSegments );

  /**
   * {@inheritDoc}.
   */
  @Override
  void enableFieldValueChecking();

  /**
   * Enables the value checking for the IDoc fields.
   *
   * @param includeSegments
   * <ul>
   * <li><b>true</b> -- field values of the IDoc segments will be checked, too.
   * <li><b>false</b> -- no field value checking is performed in child segments.
   * </ul>
   */
  void enableFieldValueChecking( final boolean includeSegments );

  /**
   * Returns the number of segments in this IDoc.
   *
   * @return The number of segments in this IDoc; can be 0, but never negative.
   */
  int getNumSegments();

  /**
   * Returns the number of segments in this IDoc that match the specified segment name (or
   * definition identifier in IDoc version 3).
   *
   * @param name
   *        The segment (IDoc versionn 2) or definition (IDoc version 3) name.
   *
   * @return The number of segments that carry the specified name; can be 0, but never negative.
   */
  int getNumSegments( final String name );

  /**
   * Returns the root segment of this IDoc. The root segment identifies the IDoc type and IDoc
   * type extension. Its name is equal to the IDoc type extension.
   *
   * @return The IDoc's root segment.
   */
  IDocSegment getRootSegment();

  /**
   * Returns the archive key of this IDoc (field "ARCKEY").
   *
   * @return The value for this IDoc's archive key.
   */
  String getArchiveKey();

  /**
   * Returns the client number of this IDoc (field "MANDT").
   *
   * @return The client number of this IDoc.
   */
  String getClient();

  /**
   * Returns the date at which this IDoc was created (field "CREDAT") as a
   * java.util.Date object.
   *
   * @return The creation date of this IDoc.
   */
  Date getCreationDate();

  /**
   * Returns the date at which this IDoc was created (field "CREDAT").
   *
   * @return The creation date of this IDoc in the format "yyyyMMdd".
   */
  String getCreationDateAsString();

  /**
   * Returns the time at which this IDoc was created (field "CRETIM") as an
   * java.util.Date object.
   *
   * @return The creation time of this IDoc.
   */
  Date getCreationTime();

  /**
   * Returns the time at which this IDoc was created (field "CRETIM").
   *
   * @return The creation time of this IDoc.
   */
  String getCreationTimeAsString();

  /**
   * Returns the direction in which this IDoc was transmitted (field "DIRECT").
   *
   * @return The direction of this IDoc; possible values are 1 and 2.
   */
  String getDirection();

  /**
   * Returns the edition of the SAP standard in the transfer IDoc (field "EDIMSG").
   *
   * @return The EDI message edition.
   */
  String getEDIMessage();

  /**
   * Returns the function group code in the transfer IDoc (field "EDIMSGG").
   *
   * @return The EDI message group code.
   */
  String getEDIMessageGroup();

  /**
   * Returns the message type for an EDI message (field "EDIMSGT").
   *
   * @return The EDI message type.
   */
  String getEDIMessageType();

  /**
   * Returns the indicator in which EDI standard the IDoc was sent (field "EDIFLAG").
   *
   * @return The EDI standard indicator.
   */
  String getEDIStandardFlag();

  /**
   * Returns the EDI standard version and release number in the transfer IDoc (field "EDIVRSN").
   *
   * @return The EDI standard version/release.
   */
  String getEDIStandardVersion();

  /**
   * Returns the field that identifies the EDIMAP customer transfer file (field "EDIFILE").
   *
   * @return The EDI transfer file name.
   */
  String getEDITransmissionFile();

  /**
   * Returns the option to allow expeditor control over an IDoc (field "EXPRSS").
   *
   * @return The express flag.
   */
  String getExpressFlag();

  /**
   * Returns the number of this IDoc (field "DOCNUM").
   *
   * @return The number of this IDoc.
   */
  String getIDocNumber();

  /**
   * Returns the SAP release used to create the current IDoc type (field "DOCREL").
   *
   * @return The IDoc SAP release.
   */
  String getIDocSAPRelease();

  /**
   * Returns the IDoc type of a compound IDoc.
   *
   * @return The compound IDoc type.
   */
  String getIDocCompoundType();

  /**
   * Returns the type of the basic IDoc.
   *
   * @return The basic IDoc type.
   */
  String getIDocType();

  /**
   * Returns the extension used to describe this IDoc type.
   *
   * @return The IDoc type extension.
   */
  String getIDocTypeExtension();

  /**
   * Returns the message code describing the message type (field "MESCOD").
   *
   * @return The message code.
   */
  String getMessageCode();

  /**
   * Returns the message function (IDoc field "MESFCT").
   *
   * @return The message function.
   */
  String getMessageFunction();

  /**
   * Returns the message type of this IDoc (field "MESTYP").
   *
   * @return The message type.
   */
  String getMessageType();

  /**
   * Returns the identifier, which controls the processing of the Idoc (field "OUTMOD").
   *
   * @return The output mode.
   */
  String getOutputMode();

  /**
   * Returns the IDoc recipient address (field "RCVADR").
   *
   * @return The recipient address.
   */
  String getRecipientAddress();

  /**
   * Returns the logical address of the IDoc recipient (field "RCVLAD").
   *
   * @return The recipient's logical address.
   */
  String getRecipientLogicalAddress();

  /**
   * Returns the IDoc recipient's partner function (field "RCVPFC").
   *
   * @return The recipient's partner function.
   */
  String getRecipientPartnerFunction();

  /**
   * Returns the partner number of the IDoc receiver.
   *
   * @return The recipient's partner number.
   */
  String getRecipientPartnerNumber();

  /**
   * Returns the type of the IDoc recipient (field "RCVPRT").
   *
   * @return The recipient's type.
   */
  String getRecipientPartnerType();

  /**
   * Returns the receiver port of the IDoc (field "RCVPOR").
   *
   * @return The recipient port.
   */
  String getRecipientPort();

  /**
   * Returns the IDoc sender address (field "SNDADR").
   *
   * @return The sender address.
   */
  String getSenderAddress();

  /**
   * Returns the logical address of the IDoc sender (field "SNDLAD").
   *
   * @return The sender's logical address.
   */
  String getSenderLogicalAddress();

  /**
   * Returns the IDoc sender's partner function (field "SNDPFC").
   *
   * @return The sender's partner function.
   */
  String getSenderPartnerFunction();

  /**
   * Returns the partner number of the IDoc sender.
   *
   * @return The sender's partner number.
   */
  String getSenderPartnerNumber();

  /**
   * Returns the type of the IDoc sender (field "SNDPRT").
   *
   * @return The IDoc sender's type.
   */
  String getSenderPartnerType();

  /**
   * Returns the IDoc sender port (field "SNDPOR").
   *
   * @return The sender port.
   */
  String getSenderPort();

  /**
   * Returns the serialization order of the IDoc (field "SERIAL").
   *
   * @return The serialization order.
   */
  String getSerialization();

  /**
   * Returns the IDoc status (field "STATUS").
   *
   * @return The IDoc status.
   */
  String getStatus();

  /**
   * Returns the name of the structure which contains the IDoc control record fields (field "TABNAM").
   *
   * @return The IDoc table structure name.
   */
  String getTableStructureName();

  /**
   * Returns the test option (field "TEST").
   *
   * @return The test option flag.
   */
  String getTestFlag();

  /**
   * Sets the archive key of this IDoc.
   *
   * @param archiveKey
   *        The value for this IDoc's archive key, i.e. the key that was assigned for archiving
   *        purposes.
   *
   * @throws IDocConversionException
   *         When the archive key could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setArchiveKey( final String archiveKey ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the client number of this IDoc (the MANDT field).
   *
   * @param client
   *        The client number.
   *
   * @throws IDocConversionException
   *         When the client's value could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setClient( final String client ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the date at which this IDoc was created.
   *
   * @param creationDate
   *        The date on which this IDoc was created.
   * When <b>null</b> is specified, the field is set to the current date.
   *
   * @throws IDocConversionException
   *         When the creation date could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long or has a wrong format.
   */
  void setCreationDate( final Date creationDate ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the date at which this IDoc was created, i.e. the value of the CREDAT field.
   *
   * @param creationDate
   *        The date on which this IDoc was created. The date value must have the format yyyymmdd.
   * When <b>null</b> is specified, the field is set to the current date.
   *
   * @throws IDocConversionException
   *         When the creation date could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long or has a wrong format.
   */
  void setCreationDate( final String creationDate ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the time at which this IDoc was created.
   *
   * @param creationTime
   *        The time at which this IDoc was created.
   * When <b>null</b> is specified, the field is set to the current time.
   *
   * @throws IDocConversionException
   *         When the creation time could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long or has a wrong format.
   */
  void setCreationTime( final Date creationTime ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the time at which this IDoc was created, i.e. the value of the CRETIM field.
   *
   * @param creationTime
   *        The time of this IDoc's creation in the format hhmmss.
   * When <b>null</b> is specified, the field is set to the current time.
   *
   * @throws IDocConversionException
   *         When the creation time could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long or has a wrong format.
   */
  void setCreationTime( final String creationTime ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the direction in which this IDoc is transmitted (the DIRECT field).
   *
   * @param direction
   *        The direction of this IDoc; possible values are 1 and 2.
   *
   * @throws IDocConversionException
   *         When the direction could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is wrong or too long.
   */
  void setDirection( final String direction ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the edition of the SAP standard in the transfer IDoc (the field "EDIMSG").
   *
   * @param ediMessage
   *        The content of the "EDIMSG" field.
   *
   * @throws IDocConversionException
   *         When the EDIMSG field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setEDIMessage( final String ediMessage ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the function group code in the transfer IDoc (field "EDIMSGG").
   *
   * @param ediMessageGroup
   *         The content of the "EDIMSGG" field.
   *
   * @throws IDocConversionException
   *         When the EDIMSGG field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setEDIMessageGroup( final String ediMessageGroup ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the message type, that is used in a transfer IDoc for EDI messages.
   *
   * @param ediMessageType
   *        The content of the field "EDIMSGT".
   *
   * @throws IDocConversionException
   *         When the EDIMSGT field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setEDIMessageType( final String ediMessageType ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the indicator in which EDI standard the IDoc was sent (the field "EDIFLAG").
   *
   * @param ediStandardFlag
   *        The content of the field "EDIFLAG".
   *
   * @throws IDocConversionException
   *         When the EDIFLAG field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setEDIStandardFlag( final String ediStandardFlag ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the EDI standard version and release number in the transfer IDoc (field "EDIVRSN").
   *
   * @param ediStandardVersion
   *        The content of the field "EDIVRSN".
   *
   * @throws IDocConversionException
   *         When the EDIVRSN field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setEDIStandardVersion( final String ediStandardVersion ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the field that identifies the EDIMAP customer transfer file.
   *
   * @param ediTransmissionFile
   *         The  content of the field "EDIFILE".
   *
   * @throws IDocConversionException
   *         When the EDIFILE field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setEDITransmissionFile( final String ediTransmissionFile ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the number of this IDoc.
   *
   * @param idocNumber
   *        The number to be assigned to this IDoc.
   *
   * @throws IDocConversionException
   *         When the idocNumber could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long or contains illegal characters.
   */
  void setIDocNumber( final String idocNumber ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the SAP release to identify the current IDoc type.
   *
   * @param idocSapRelease
   *        The SAP release of the current IDoc type extension, e.g. "620".
   *
   * @throws IDocConversionException
   *         When the SAP release could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setIDocSAPRelease( final String idocSapRelease ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the IDoc type of a compound IDoc.
   *
   * @param idocCompoundType
   *        The type name of the compound IDoc.
   *
   * @throws IDocConversionException
   *         When the compound IDoc type could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setIDocCompoundType( final String idocCompoundType ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the type of this IDoc.
   *
   * @param idocType
   *        The data type name of this IDoc.
   *
   * @throws IDocConversionException
   *         When the IDoc type could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setIDocType( final String idocType ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the type extension of this IDoc.
   *
   * @param idocTypeExtension
   *        The data type extension of this IDoc.
   *
   * @throws IDocConversionException
   *         When the IDoc type extension could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setIDocTypeExtension( final String idocTypeExtension ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the message code describing the message type.
   *
   * @param messageCode
   *        The content of the field "MESCOD", which may optionally complete the content of the
   *        field "MESTYP".
   *
   * @throws IDocConversionException
   *         When the MESCOD field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setMessageCode( final String messageCode ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the message function (IDoc field "MESFCT").
   *
   * @param messageFunction
   *         The content of the "MESFCT" field.
   *
   * @throws IDocConversionException
   *         When the MESFCT field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setMessageFunction( final String messageFunction ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the type of the IDoc message (the MESTYP field).
   *
   * @param messageType
   *        The content of the "MESTYP" field.
   *
   * @throws IDocConversionException
   *         When the MESTYP field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setMessageType( final String messageType ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the identifier that controls the processing of the IDoc (the field "OUTMOD").
   *
   * @param outputMode
   *        The setting of the field "OUTMOD".
   *
   * @throws IDocConversionException
   *         When the OUTMOD field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setOutputMode( final String outputMode ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the IDoc recipient address (the "RCVADR" field).
   *
   * @param recipientAddress
   *        The content of the "RCVADR" field.
   *
   * @throws IDocConversionException
   *         When the RCVADR field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setRecipientAddress( final String recipientAddress ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the recipient's logical address (the "RCVLAD" field).
   *
   * @param recipientLogicalAddress
   *        The logical address of the recipient to set in this IDoc.
   *
   * @throws IDocConversionException
   *         When the RCVLAD field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setRecipientLogicalAddress( final String recipientLogicalAddress ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the recipient partner's function (the "RCVPFC" field).
   *
   * @param recipientPartnerFunction
   *        The content of the field "RCVPFC".
   *
   * @throws IDocConversionException
   *         When the RCVPFC field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the field is too long.
   */
  void setRecipientPartnerFunction( final String recipientPartnerFunction ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the receiver's partner number.
   *
   * @param recipientPartnerNumber
   *        The partner number of the recipient to set in this IDoc.
   *
   * @throws IDocConversionException
   *         When the partner number could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setRecipientPartnerNumber( final String recipientPartnerNumber ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the type of the IDoc recipient (the "RCVPRT" field).
   *
   * @param recipientPartnerType
   *        The type of the recipient to set in this IDoc.
   *
   * @throws IDocConversionException
   *         When the RCVPRT field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setRecipientPartnerType( final String recipientPartnerType ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the name of the receiver's port (the "RCVPOR" field).
   *
   * @param recipientPort
   *        The port of the recipient to set in this IDoc.
   *
   * @throws IDocConversionException
   *         When the RCVPOR field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setRecipientPort( final String recipientPort ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the IDoc sender address (the "SNDADR" field).
   *
   * @param senderAddress
   *        The sender address to set in this IDoc.
   *
   * @throws IDocConversionException
   *         When the SNDADR field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setSenderAddress( final String senderAddress ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the logical address of the IDoc sender (the "SNDLAD" field).
   *
   * @param senderLogicalAddress
   *        The logical address of the sender to set in this IDoc.
   *
   * @throws IDocConversionException
   *         When the SNDLAD field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setSenderLogicalAddress( final String senderLogicalAddress ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the IDoc sender partner's function (the "SNDPFC" field).
   *
   * @param senderPartnerFunction
   *        The partner function of the sender to set in this IDoc.
   *
   * @throws IDocConversionException
   *         When the SNDPFC field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setSenderPartnerFunction( final String senderPartnerFunction ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the partner number of the IDoc sender.
   *
   * @param senderPartnerNumber
   *        The partner number of the sender to set in this IDoc.
   *
   * @throws IDocConversionException
   *         When the partner number could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setSenderPartnerNumber( final String senderPartnerNumber ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the type of the IDoc sender (the "SNDPRT" field).
   *
   * @param senderPartnerType
   *        The partner type of the sender to set in this IDoc.
   *
   * @throws IDocConversionException
   *         When the SNDPRT field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setSenderPartnerType( final String senderPartnerType ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the sender port (the "SNDPOR" field).
   *
   * @param senderPort
   *        The port of the sender to set in this IDoc.
   *
   * @throws IDocConversionException
   *         When the SNDPOR field could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setSenderPort( final String senderPort ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the serialization order of the IDoc.
   *
   * @param serialization
   *        The serialization order to set for this IDoc.
   *
   * @throws IDocConversionException
   *         When the serializion value could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setSerialization( final String serialization ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the IDoc status (the "STATUS" field).
   *
   * @param status
   *        The IDoc status value.
   *
   * @throws IDocConversionException
   *         When the status value could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setStatus( final String status ) throws IDocConversionException, IDocSyntaxException;

  /**
   * Sets the test option (the "TEST" field).
   *
   * @param testFlag
   *        The content of the "TEST" field.
   *
   * @throws IDocConversionException
   *         When the testFlag value could not be converted into the IDoc character set.
   * @throws IDocSyntaxException
   *         When the new field value is too long.
   */
  void setTestFlag( final String testFlag ) throws IDocConversionException, IDocSyntaxException;
}

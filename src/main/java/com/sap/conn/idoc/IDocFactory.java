package com.sap.conn.idoc;

import java.util.List;

/**
 * This interface provides methods for the creation and global configuration of
 * IDoclib objects, such as {@link IDocDocument} and {@link IDocXMLProcessor} objects.
 *
 * @see IDocSegmentIterator
 */
public interface IDocFactory
{
  /** Property name used to set the IDoclib trace level. */
  public static final String TRACE_LEVEL                   = "idoc.trace_level";
  /** Property name used to set the IDoclib trace path. */
  public static final String TRACE_PATH                    = "idoc.trace_path";

  /** Default IDoc version. */
  public static final char   IDOC_VERSION_DEFAULT          = '0';
  /** Index identifying IDoc version 2. */
  public static final char   IDOC_VERSION_2                = '2';
  /** Index identifying IDoc version 3. */
  public static final char   IDOC_VERSION_3                = '3';
  /** Index identifying IDoc version 3 but serialization in the queue. */
  public static final char   IDOC_VERSION_3_IN_QUEUE       = 'Q';
  /** Index identifying IDoc version 3 and serialization via qRFC. */
  public static final char   IDOC_VERSION_3_IN_QUEUE_VIA_QRFC   = 'I';

  /**
   * Creates a new {@link IDocDocument} instance of the specified basic IDoc type.
   *
   * @param repository
   *          The {@link IDocRepository} instance providing the metadata for the
   *          IDoc structure type to be created.
   * @param idocBasicType
   *          The unique name of the basic IDoc type used to identify the metadata
   *          for this IDoc.
   *
   * @return A new {@link IDocDocument} instance of the specified IDoc type.
   *
   * @throws IDocMetaDataUnavailableException
   *        When no metadata for this IDoc structure type is available.
   */
  public IDocDocument createIDocDocument( final IDocRepository repository,
                                          final String idocBasicType )
                           throws IDocMetaDataUnavailableException;

  /**
   * Creates a new {@link IDocDocument} instance of specified IDoc basic type and IDoc
   * type extension.
   *
   * @param repository
   *          The {@link IDocRepository} instance providing the metadata for the
   *          IDoc structure type to be created.
   * @param idocBasicType
   *          The unique name of the basic IDoc type used to identify the metadata
   *          for this IDoc.
   * @param idocTypeExtension
   *          The IDoc type extension used to identify the metadata for this IDoc.
   *
   * @return A new {@link IDocDocument} instance.
   *
   * @throws IDocMetaDataUnavailableException
   *        When no metadata for this IDoc structure type is available.
   */
  public IDocDocument createIDocDocument( final IDocRepository repository,
                                          final String idocBasicType,
                                          final String idocTypeExtension )
                           throws IDocMetaDataUnavailableException;

  /**
   * Creates a new {@link IDocDocument} instance of the specified IDoc basic type,
   * extension and message type.
   *
   * @param repository
   *          The {@link IDocRepository} instance providing the metadata for the
   *          IDoc structure type to be created.
   * @param idocBasicType
   *          The unique name of the basic IDoc type used to identify the metadata
   *          for this IDoc.
   * @param idocTypeExtension
   *          The IDoc type extension used to identify the metadata for this IDoc.
   * @param messageType
   *          The message type of this IDoc.
   * 
   * @return A new {@link IDocDocument} instance.
   *
   * @throws IDocMetaDataUnavailableException
   *        When no metadata for this IDoc structure type is available.
   */
  public IDocDocument createIDocDocument( final IDocRepository repository,
                                          final String idocBasicType,
                                          final String idocTypeExtension,
                                          final String messageType )
                           throws IDocMetaDataUnavailableException;

  /**
   * Creates a new {@link IDocDocument} instance of the specified IDoc basic type,
   * IDoc type extension, message type and SAP application release.
   *
   * @param repository
   *          The {@link IDocRepository} instance providing the metadata for the
   *          IDoc structure type to be created.
   * @param idocBasicType
   *          The unique name of the basic IDoc type used to identify the metadata
   *          for this IDoc.
   * @param idocTypeExtension
   *          The IDoc type extension used to identify the metadata for this IDoc.
   * @param messageType
   *          The message type of this IDoc.
   * @param applicationRelease
   *          The SAP application release to be retrieved for this IDoc.
   *
   * @return A new {@link IDocDocument} instance.
   *
   * @throws IDocMetaDataUnavailableException
   *        When no metadata for this IDoc structure type is available.
   */
  public IDocDocument createIDocDocument( final IDocRepository repository,
                                          final String idocBasicType,
                                          final String idocTypeExtension,
                                          final String messageType,
                                          final String applicationRelease )
                           throws IDocMetaDataUnavailableException;


  /**
   * Creates a new {@link IDocDocument} instance of the specified IDoc basic type.
   *
   * @param repositoryId
   *          The ID of the repository used for retrieving the type metadata of the
   *          new {@link IDocDocument} instance.
   * @param repository
   *          The {@link IDocRepository} instance providing the metadata for the
   *          IDoc structure type to be created.
   * @param idocBasicType
   *          The unique name of the basic IDoc type used to identify the metadata
   *          for this IDoc.
   *
   * @return A new {@link IDocDocument} instance.
   *
   * @throws IDocMetaDataUnavailableException
   *        When no metadata for this IDoc structure type is available.
   */
  public IDocDocument createIDocDocument( final String repositoryId,
                                          final IDocRepository repository,
                                          final String idocBasicType )
                           throws IDocMetaDataUnavailableException;

  /**
   * Creates a new {@link IDocDocument} instance of the specified IDoc basic type and
   * IDoc type extension.
   *
   * @param repositoryId
   *          The ID of the repository used for retrieving the type metadata of the
   *          new {@link IDocDocument} instance.
   * @param repository
   *          The {@link IDocRepository} instance providing the metadata for the
   *          IDoc structure type to be created.
   * @param idocBasicType
   *          The unique name of the basic IDoc type used to identify the metadata
   *          for this IDoc.
   * @param idocTypeExtension
   *          The IDoc type extension used to identify the metadata for this IDoc.
   *          
   * @return A new {@link IDocDocument} instance.
   *
   * @throws IDocMetaDataUnavailableException
   *        When no metadata for this IDoc structure type is available.
   */
  public IDocDocument createIDocDocument( final String repositoryId,
                                          final IDocRepository repository,
                                          final String idocBasicType,
                                          final String idocTypeExtension )
                           throws IDocMetaDataUnavailableException;

  /**
   * Creates a new {@link IDocDocument} instance of the specified IDoc basic type,
   * IDoc type extension and message type.
   *
   * @param repositoryId
   *          The ID of the repository used for retrieving the type metadata of the
   *          new {@link IDocDocument} instance.
   * @param repository
   *          The {@link IDocRepository} instance providing the metadata for the
   *          IDoc structure type to be created.
   * @param idocBasicType
   *          The unique name of the basic IDoc type used to identify the metadata
   *          for this IDoc.
   * @param idocTypeExtension
   *          The IDoc type extension used to identify the metadata for this IDoc.
   * @param messageType
   *          The message type of this IDoc.
   *
   * @return A new {@link IDocDocument} instance.
   *
   * @throws IDocMetaDataUnavailableException
   *        When no metadata for this IDoc structure type is available.
   */
  public IDocDocument createIDocDocument( final String repositoryId,
                                          final IDocRepository repository,
                                          final String idocBasicType,
                                          final String idocTypeExtension,
                                          final String messageType )
                           throws IDocMetaDataUnavailableException;

  /**
   * Creates a new {@link IDocDocument} instance of the specified IDoc basic type,
   * IDoc type extension, message type and SAP application release.
   *
   * @param repositoryId
   *          The ID of the repository used for retrieving the type metadata of the
   *          new {@link IDocDocument} instance.
   * @param repository
   *          The {@link IDocRepository} instance providing the metadata for the
   *          IDoc structure type to be created.
   * @param idocBasicType
   *          The unique name of the basic IDoc type used to identify the metadata
   *          for this IDoc.
   * @param idocTypeExtension
   *          The IDoc type extension used to identify the metadata for this IDoc.
   * @param messageType
   *          The message type of this IDoc.
   * @param applicationRelease
   *          The SAP application release to be retrieved for this IDoc.
   *
   * @return A new {@link IDocDocument} instance.
   *
   * @throws IDocMetaDataUnavailableException
   *        When no metadata for this IDoc structure type is available.
   */
  public IDocDocument createIDocDocument( final String repositoryId,
                                          final IDocRepository repository,
                                          final String idocBasicType,
                                          final String idocTypeExtension,
                                          final String messageType,
                                          final String applicationRelease )
                           throws IDocMetaDataUnavailableException;

  /**
   * Creates a new {@link IDocDocumentList} instance.
   *
   * @param repository
   *          The {@link IDocRepository} instance that supplies the metadata for this
   *          {@link IDocDocumentList} and the associated IDoc structures.
   * @param idocBasicType
   *          The unique name of the basic IDoc type that represents the metadata for
   *          this {@link IDocDocumentList} and the IDocs it contains.
   *
   * @return A new empty {@link IDocDocumentList} instance for the specified
   *         metadata.
   *
   * @throws IDocMetaDataUnavailableException
   *        When no metadata for this IDoc structure type is available.
   */
  public IDocDocumentList createIDocDocumentList( final IDocRepository repository,
                                                  final String idocBasicType )
                           throws IDocMetaDataUnavailableException;

  /**
   * Creates a new {@link IDocDocumentList} instance.
   *
   * @param repository
   *          The {@link IDocRepository} instance that supplies the metadata for this
   *          {@link IDocDocumentList} and the associated IDoc structures.
   * @param idocBasicType
   *          The unique name of the basic IDoc type that represents the metadata for
   *          this {@link IDocDocumentList} and the IDocs it contains.
   * @param idocTypeExtension
   *          The IDoc type extension to be used for this type of IDocs.
   *
   * @return A new empty {@link IDocDocumentList} instance for the specified
   *         metadata.
   *
   * @throws IDocMetaDataUnavailableException
   *        When no metadata for this IDoc structure type is available.
   */
  public IDocDocumentList createIDocDocumentList( final IDocRepository repository,
                                                  final String idocBasicType,
                                                  final String idocTypeExtension )
                           throws IDocMetaDataUnavailableException;

  /**
   * Creates a new {@link IDocDocumentList} instance.
   *
   * @param repository
   *          The {@link IDocRepository} instance that supplies the metadata for this
   *          {@link IDocDocumentList} and the associated IDoc structures.
   * @param idocBasicType
   *          The unique name of the basic IDoc type that represents the metadata for
   *          this {@link IDocDocumentList} and the IDocs it contains.
   * @param idocTypeExtension
   *          The IDoc type extension to be used for this type of IDocs.
   * @param messageType
   *          The SAP message type of this {@link IDocDocumentList}.
   *
   * @return A new empty {@link IDocDocumentList} instance for the specified
   *         metadata.
   *
   * @throws IDocMetaDataUnavailableException
   *        When no metadata for this IDoc structure type is available.
   */
  public IDocDocumentList createIDocDocumentList( final IDocRepository repository,
                                                  final String idocBasicType,
                                                  final String idocTypeExtension,
                                                  final String messageType )
                           throws IDocMetaDataUnavailableException;

  /**
   * Creates a new {@link IDocDocumentList} instance.
   *
   * @param repository
   *          The {@link IDocRepository} instance that supplies the metadata for this
   *          {@link IDocDocumentList} and the associated IDoc structures.
   * @param idocBasicType
   *          The unique name of the basic IDoc type that represents the metadata for
   *          this {@link IDocDocumentList} and the IDocs it contains.
   * @param idocTypeExtension
   *          The IDoc type extension to be used for this type of IDocs.
   * @param messageType
   *          The SAP message type of this {@link IDocDocumentList}.
   * @param applicationRelease
   *          The SAP application release for this {@link IDocDocumentList}.
   * @return A new empty {@link IDocDocumentList} instance for the specified
   *         metadata.
   *
   * @throws IDocMetaDataUnavailableException
   *        When no metadata for this IDoc structure type is available.
   */
  public IDocDocumentList createIDocDocumentList( final IDocRepository repository,
                                                  final String idocBasicType,
                                                  final String idocTypeExtension,
                                                  final String messageType,
                                                  final String applicationRelease )
                           throws IDocMetaDataUnavailableException;

  /**
   * Creates a new {@link IDocDocumentList} instance.
   *
   * @param repositoryId
   *          The ID of the repository used for retrieving the metadata for the
   *          new {@link IDocDocumentList} instance.
   * @param repository
   *          The {@link IDocRepository} instance that supplies the metadata for this
   *          {@link IDocDocumentList} and the associated IDoc structures.
   * @param idocBasicType
   *          The unique name of the basic IDoc type that represents the metadata for
   *          this {@link IDocDocumentList} and the IDocs it contains.
   *
   * @return A new empty {@link IDocDocumentList} instance for the specified
   *         metadata.
   *
   * @throws IDocMetaDataUnavailableException
   *        When no metadata for this IDoc structure type is available.
   */
  public IDocDocumentList createIDocDocumentList( final String repositoryId,
                                                  final IDocRepository repository,
                                                  final String idocBasicType )
                           throws IDocMetaDataUnavailableException;

  /**
   * Creates a new {@link IDocDocumentList} instance.
   *
   * @param repositoryId
   *          The ID of the repository used for retrieving the metadata for the
   *          new {@link IDocDocumentList} instance.
   * @param repository
   *          The {@link IDocRepository} instance that supplies the metadata for this
   *          {@link IDocDocumentList} and the associated IDoc structures.
   * @param idocBasicType
   *          The unique name of the basic IDoc type that represents the metadata for
   *          this {@link IDocDocumentList} and the IDocs it contains.
   * @param idocTypeExtension
   *          The IDoc type extension to be used for this type of IDocs.
   *
   * @return A new empty {@link IDocDocumentList} instance for the specified
   *         metadata.
   *
   * @throws IDocMetaDataUnavailableException
   *        When no metadata for this IDoc structure type is available.
   */
  public IDocDocumentList createIDocDocumentList( final String repositoryId,
                                                  final IDocRepository repository,
                                                  final String idocBasicType,
                                                  final String idocTypeExtension )
                           throws IDocMetaDataUnavailableException;

  /**
   * Creates a new {@link IDocDocumentList} instance.
   *
   * @param repositoryId
   *          The ID of the repository used for retrieving the metadata for the
   *          new {@link IDocDocumentList} instance.
   * @param repository
   *          The {@link IDocRepository} instance that supplies the metadata for this
   *          {@link IDocDocumentList} and the associated IDoc structures.
   * @param idocBasicType
   *          The unique name of the basic IDoc type that represents the metadata for
   *          this {@link IDocDocumentList} and the IDocs it contains.
   * @param idocTypeExtension
   *          The IDoc type extension to be used for this type of IDocs.
   * @param messageType
   *          The SAP message type of this {@link IDocDocumentList}
   *
   * @return A new empty {@link IDocDocumentList} instance for the specified
   *         metadata.
   *
   * @throws IDocMetaDataUnavailableException
   *        When no metadata for this IDoc structure type is available.
   */
  public IDocDocumentList createIDocDocumentList( final String repositoryId,
                                                  final IDocRepository repository,
                                                  final String idocBasicType,
                                                  final String idocTypeExtension,
                                                  final String messageType )
                           throws IDocMetaDataUnavailableException;

  /**
   * Creates a new {@link IDocDocumentList} instance.
   *
   * @param repositoryId
   *          The ID of the repository used for retrieving the metadata for the
   *          new {@link IDocDocumentList} instance.
   * @param repository
   *          The {@link IDocRepository} instance that supplies the metadata for this
   *          {@link IDocDocumentList} and the associated IDoc structures.
   * @param idocBasicType
   *          The unique name of the basic IDoc type that represents the metadata for
   *          this {@link IDocDocumentList} and the IDocs it contains.
   * @param idocTypeExtension
   *          The IDoc type extension to be used for this type of IDocs.
   * @param messageType
   *          The SAP message type of this {@link IDocDocumentList}
   * @param applicationRelease
   *          The SAP application release for this {@link IDocDocumentList}.
   *
   * @return A new empty {@link IDocDocumentList} instance for the specified
   *         metadata.
   *
   * @throws IDocMetaDataUnavailableException
   *          When no metadata for this IDoc structure type is available.
   */
  public IDocDocumentList createIDocDocumentList( final String repositoryId,
                                                  final IDocRepository repository,
                                                  final String idocBasicType,
                                                  final String idocTypeExtension,
                                                  final String messageType,
                                                  final String applicationRelease )
                           throws IDocMetaDataUnavailableException;

  /**
   * Returns an {@link IDocXMLProcessor} for the processing of IDoc XML data.
   *
   * @return The {@link IDocXMLProcessor} instance associated with this {@link IDocFactory}.
   */
  public IDocXMLProcessor getIDocXMLProcessor();

  /**
   * Returns an {@link IDocSegmentIterator} for a particular subtree of an IDoc starting at the
   * specified segment.
   *
   * @param segment
   *        The {@link IDocSegment} that is the root of the subtree to traverse using the
   *        returned {@link IDocSegmentIterator}.
   * @param childTypes
   *        The type of nodes of the {@link IDocSegment} structure that are iterated.
   *
   * @return A new {@link IDocSegmentIterator} instance iterating over the specified
   *         type of segments.
   */
  public IDocSegmentIterator createIDocSegmentIterator( final IDocSegment segment,
                                                        final IDocSegmentIterator.Type childTypes );

  /**
   * Returns an {@link IDocSegmentIterator} for a particular subtree of an IDoc starting at the
   * specified segment.
   *
   * @param segment
   *          The {@link IDocSegment} that is the root of the subtree to traverse using the
   *          returned {@link IDocSegmentIterator}.
   * @param childTypes
   *          The type of nodes of the {@link IDocSegment} structure that are iterated.
   * @param name
   *          For segment types, this parameter specifies the name of the child nodes to iterate
   *          over. For definitions (IDoc version 3), this parameter is the unique identifier of
   *          the child definition.
   *
   * @return A new {@link IDocSegmentIterator} instance iterating over the specified
   *         segments.
   */
  public IDocSegmentIterator createIDocSegmentIterator( final IDocSegment segment,
                                                        final IDocSegmentIterator.Type childTypes,
                                                        final String name );

  /**
   * Returns the version of the IDoc Library.
   *
   * @return The version of the IDoc Library.
   */
  public String getVersion();

  /**
   * Sets a named property that will affect the runtime behaviour of the IDoc framework, or
   * changes an already registered property.
   *
   * @param name
   *        The name of the property to set.
   * @param value
   *        The new value for this property; any older value is overwritten.
   */
  public void setProperty( final String name, final String value );

  /**
   * Retrieves the value of a named property that currently affects the runtime behaviour of
   * the IDoc framework.
   *
   * @param name
   *        The name of the property.
   *
   * @return The property's string value or <b>null</b> when the property is unknown or is not
   *         set.
   */
  public String getProperty( final String name );

  /**
   * Adds the specified {@link IDocTraceListener} to receive IDoc-related trace output
   * generated by this {@link IDocFactory}. 
   *
   * @param listener
   *          The {@link IDocTraceListener} to be added.
   */
  public void addTraceListener( IDocTraceListener listener );

  /**
   * Removes the specified {@link IDocTraceListener} from the current
   * {@link IDocFactory} instance.
   *
   * @param listener
   *          The {@link IDocTraceListener} to remove.
   */
  public void removeTraceListener( IDocTraceListener listener );

  /**
   * Sets the trace level.
   *
   * @param level
   *          The trace level.
   * @param parm
   *          Only supported for compatibility reasons.
   */
  public void setTrace( final int level, final String parm );

  /**
   * Returns a list of all repository IDs known to this {@link IDocFactory}.
   *
   * @return The list of known IDoc repositories.
   */
  public List<String> getRepositoryIDs();

  /**
   * Returns the repository with the specified ID registered with this
   * {@link IDocFactory}.
   *
   * @param repositoryId
   *          The identifier string of a registered repository.
   *
   * @return The repository associated to the specified identifier string.
   * 
   * @throws IDocRuntimeException
   *          When the requested repository is not available.
   */
  public IDocRepository getRepository( final String repositoryId ) throws IDocRuntimeException;
}

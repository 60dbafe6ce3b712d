package com.sap.conn.idoc.rt;

import com.sap.conn.idoc.IDocRecordMetaData;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.idoc.rt.util.Utils;

import java.io.Serializable;

/**
 * Segment node of an IDoc metadata tree. It holds its own descriptive fields, a parent link,
 * ordered children and the field layout in a DefaultIDocRecordMetaData. After lock() has run,
 * addChild rejects changes, and the lock has also been applied to the record metadata and to every
 * descendant.
 */
public class DefaultIDocSegmentMetaData implements IDocSegmentMetaData, Serializable
{
	/**
	 * Part of the serialized form. Changing it makes instances serialized earlier fail to
	 * deserialize with InvalidClassException.
	 */
	static final long serialVersionUID = 3100L;
	protected String m_iDocType = null;
	protected String m_iDocTypeExtension = null;
	protected String m_systemRelease = null;
	protected String m_applicationRelease = null;
	/**
	 * getChildByType matches against this value, and getChildMatchingDefinition reaches it by
	 * turning a definition into a type.
	 */
	protected String m_type = null;									// simple type
	protected String m_definition = null;							// name with directional modifier
	protected int m_hierarchyLevel = 0;
	protected int m_ediHierarchyLevel = 0;
	protected String m_description = null;
	protected boolean m_mandatoryFlag = false;
	protected long m_minOccurrence = 0;
	protected long m_maxOccurrence = 0;
	protected boolean m_qualifiedFlag = false;
	protected DefaultIDocSegmentMetaData m_parent = null;
	protected DefaultIDocRecordMetaData m_recordMetaData = null;
	/**
	 * Children keep the order in which addChild appended them. Both equality methods compare
	 * children index by index, so this order matters.
	 */
	protected DefaultIDocSegmentMetaDataList m_childs = new DefaultIDocSegmentMetaDataList(5);
	/**
	 * Because it is transient, it is null after deserialization, and getKey rebuilds it from the
	 * serialized fields on first use.
	 */
	protected transient String m_key = null;						// created lazily by getKey()
	/**
	 * Set only by lock(). Nothing in this class ever clears it.
	 */
	private boolean isLocked = false;
	
	
	/**
	 * Creates a new <code>DefaultIDocSegmentMetaData</code> object with the given name but without any children.
	 * 
	 * @param iDocType the name of the IDoc object type of this segment
	 * @param iDocTypeExtension the name of the IDoc object type extension of this segment
	 * @param systemRelease the name of the system release
     * @param applicationRelease the name of the application release
     * @param type the unmodified type of this segment
     * @param definition the definition of this segment according to the hierarchical order
	 * @param hierarchyLevel the hierarchy level of the segment from the real IDoc structure it was created for;
     *        the hierarchy level is not equal to the index within the <i>m_childs</i> list; a hierarchy level
     *        of '1' must be used, if the segment is the first of a sequence of segments having the same
     *        hierarchy level and ignoring all the 'mirror'segments from the IDoc; we use a negative hierarchy
     *        level for mirror segments
	 * @param description the description from the underlying RFC segment definition object
	 * @param mandatoryFlag <b>false</b> means optional, <b>true</b> mandatory segment
	 * @param minOccurrence the minimum number of occurrences; <i>minOccurrence</i> is greater than or equal to zero
     * @param maxOccurrence the maximum number of occurrences; <i>maxOccurrence</i> is greater than or equal to <i>minOccurrence</i>
	 * @param qualifiedFlag <b>false</b> means unqualified, <b>true</b> qualified
	 * @param recordMetaData the record meta data object
	 * @throws IllegalArgumentException if the name of the passed <i>recordMetaData</i> object does not match the
     *         <i>definition</i> parameter
	 */
	protected DefaultIDocSegmentMetaData(final String iDocType, final String iDocTypeExtension, final String systemRelease,
											final String applicationRelease, final String type, final String definition,
											final int hierarchyLevel, final String description, final boolean mandatoryFlag,
											final long minOccurrence, final long maxOccurrence, final boolean qualifiedFlag,
											final DefaultIDocRecordMetaData recordMetaData)
	{
		// Null strings are stored as empty strings, so these fields are never null after
		// construction.
		m_iDocType = (iDocType != null) ? iDocType : "";
		m_iDocTypeExtension = (iDocTypeExtension != null) ? iDocTypeExtension : "";
		// Releases go through Utils.removeAllDotsFromString, the same call createKey applies. A
		// key built from the raw release strings therefore matches getKey().
		m_systemRelease = (systemRelease != null) ? Utils.removeAllDotsFromString(systemRelease) : "";
		m_applicationRelease = (applicationRelease != null) ? Utils.removeAllDotsFromString(applicationRelease) : "";
		m_type = (type != null) ? type : "";
		m_definition = (definition != null) ? definition : "";
		m_hierarchyLevel = hierarchyLevel;
		// Both levels start equal. addChild later overwrites only m_hierarchyLevel, so the EDI
		// level keeps the constructor value.
		m_ediHierarchyLevel = hierarchyLevel;
		m_description = (description != null) ? description : "";
		m_mandatoryFlag = mandatoryFlag;
		m_minOccurrence = minOccurrence;
		m_maxOccurrence = maxOccurrence;
		m_qualifiedFlag = qualifiedFlag;
		// The passed object is kept by reference, not copied. lock() on this segment later locks
		// it as well.
		m_recordMetaData = recordMetaData;

		if ( m_recordMetaData != null )
		{
			// assure that the name of the passed record meta data object matches the name of this segment object
			if ( !m_definition.equals(m_recordMetaData.getName()) )
			{
			    // A locked record metadata object must not be renamed, so a name mismatch is an
			    // error only in that case. An unlocked one is renamed below instead.
			    if ( m_recordMetaData.isLocked() )			    
			    {
			        // Every field is already assigned at this point, so getKey() yields the
			        // complete key. The call also caches that key for later use.
			        throw new IllegalArgumentException(new StringBuilder(240)
                                                        .append("Passed IDocRecordMetaData object's name \"")
                                                        .append(m_recordMetaData.getName())
                                                        .append("\" does not match the given segment definition name for IDocSegmentMetaData object '")
                                                        .append(getKey())
                                                        .append('\'').toString());
			    }

				// This renames the caller's object in place. Anything else holding the same
				// DefaultIDocRecordMetaData sees the new name.
				m_recordMetaData.setName(m_definition);
			}
		}
	}

	/**
	 * Creates a new <code>DefaultIDocSegmentMetaData</code> object with the given name but without any children.
	 * 
	 * @param iDocType the name of the IDoc object type of this segment
	 * @param iDocTypeExtension the name of the IDoc object type extension of this segment
	 * @param systemRelease the name of the system release
     * @param applicationRelease the name of the application release
     * @param type the unmodified type of this segment
     * @param definition the definition of this segment according to the hierarchical order
	 * @param description the description from the underlying RFC segment definition object
	 * @param recordMetaData the record meta data object
	 * @throws IllegalArgumentException if the name of the passed <i>recordMetaData</i> object does not match the
     *         <i>definition</i> parameter
	 */
	protected DefaultIDocSegmentMetaData(final String iDocType, final String iDocTypeExtension, final String systemRelease,
											final String applicationRelease, final String type, final String definition,
											final String description, final DefaultIDocRecordMetaData recordMetaData)
	{
		m_iDocType = (iDocType != null) ? iDocType : "";
		m_iDocTypeExtension = (iDocTypeExtension != null) ? iDocTypeExtension : "";
		m_systemRelease = (systemRelease != null) ? Utils.removeAllDotsFromString(systemRelease) : "";
		m_applicationRelease = (applicationRelease != null) ? Utils.removeAllDotsFromString(applicationRelease) : "";
		m_type = (type != null) ? type : "";
		m_definition = (definition != null) ? definition : "";
		// Defaults for this constructor: level 0 at both levels, mandatory, exactly one occurrence
		// (1..1) and unqualified.
		m_hierarchyLevel = 0;
		m_ediHierarchyLevel = 0;
		m_description = (description != null) ? description : "";
		m_mandatoryFlag = true;
		m_minOccurrence = 1;
		m_maxOccurrence = 1;
		m_qualifiedFlag = false;
		m_recordMetaData = recordMetaData;

		if ( m_recordMetaData != null )
		{
			// assure that the name of the passed record meta data object matches the name of this segment object
			if ( !m_definition.equals(m_recordMetaData.getName()) )
			{
			    if ( m_recordMetaData.isLocked() )			    
			    {
			        throw new IllegalArgumentException(new StringBuilder(240)
                                                        .append("Passed IDocRecordMetaData object's name \"")
                                                        .append(m_recordMetaData.getName())
                                                        .append("\" does not match the given segment definition name for IDocSegmentMetaData object '")
                                                        .append(getKey())
                                                        .append('\'').toString());
			    }

				m_recordMetaData.setName(m_definition);
			}
		}
	}

	/**
	 * Creates a new <code>DefaultIDocSegmentMetaData</code> object with the given name but without any children.
	 * 
	 * @param iDocType the name of the IDoc object type of this segment
	 * @param iDocTypeExtension the name of the IDoc object type extension of this segment
	 * @param systemRelease the name of the system release
     * @param applicationRelease the name of the application release
     * @param type the unmodified type of this segment, also used as its definition
	 * @param description the description from the underlying RFC segment definition object
	 */
	protected DefaultIDocSegmentMetaData(final String iDocType, final String iDocTypeExtension, final String systemRelease,
									final String applicationRelease, final String type, final String description)
	{
		// The type is used as both type and definition. The record metadata is created here from
		// the type, so this segment is its only holder.
		this(iDocType, iDocTypeExtension, systemRelease, applicationRelease, type, type, description,
			new DefaultIDocRecordMetaData(type));
	}

	/**
	 * Adds a child to this <code>DefaultIDocSegmentMetaData</code> object and makes this
	 * object the parent of the child.
	 * 
	 * @param child the child to add to this <code>DefaultIDocSegmentMetaData</code> object
	 * @throws IllegalStateException if this object is already locked
	 * @throws IllegalArgumentException if the passed <i>child</i> parameter is not a <code>DefaultIDocSegmentMetaData</code>
     *         object or <b>null</b>
	 */
	public void addChild(final IDocSegmentMetaData child)
	{
		// Only this node's flag is checked. lock() sets the flag on every descendant as well, so a
		// tree locked from its root rejects additions at any node.
		if ( isLocked() )
		{
		    throw new IllegalStateException(new StringBuilder(130)
                                            .append("The IDocSegmentMetaData object '")
                                            .append(getKey())
                                            .append("' is already locked and cannot be modified anymore")
                                            .toString());
		}

		// The instanceof test also rejects null, which the message reports as "null". Other
		// IDocSegmentMetaData implementations are rejected because their parent link cannot be
		// set.
		if ( child instanceof DefaultIDocSegmentMetaData )
		{
			((DefaultIDocSegmentMetaData)child).m_parent = this;
			((DefaultIDocSegmentMetaData)child).m_hierarchyLevel = m_hierarchyLevel + 1;
			// There is no check for duplicates or an existing parent. The same child can be
			// appended twice, and a child already under another parent gets its link moved here
			// while it remains in the old parent's list.
			m_childs.add(child);
		}
		else
		{
			throw new IllegalArgumentException(new StringBuilder(170)
                                                .append("Illegal ")
                                                .append(((child == null) ? "null" : child.getClass().getName()))
                                                .append(" object was passed to method addChild(object) of IDocSegmentMetaData object '")
                                                .append(getKey())
                                                .append('\'').toString());
		}
	}

	/**
	 * Internal helper to easily calculate the type from the definition.<br>
	 * Works fine as long as numerical context does not exceed nine AND the digits
	 * in the definition are located at the end
	 *
	 * @param definition the definition name to calculate the type
     * @param enableVersionDeletion if <b>false</b> version deletion is completely disabled,
     *        if <b>true</b> a trailing three digit version number (and a preceding underscore '_'
     *        for definitions shorter than eleven characters) is removed
	 * @return the modified definition representing the type value
	 */
	protected static final String calculateTypeFromDefinition(String definition,
                                                              final boolean enableVersionDeletion)
	{
        // Null in, null out. getChildMatchingDefinition only calls this with a non-null
        // definition.
        if ( definition == null )
        {
            return null;
        }

		int length = definition.length();

		// Stripping needs more than three characters, so a definition that is just three digits is
		// never reduced to nothing.
		if ( enableVersionDeletion && (length > 3) )
		{
            boolean versionDetected = true;

            // Exactly the last three characters are scanned, at indices length-1 down to length-3.
            // Any non-digit among them cancels the stripping.
            for ( int i = (length-1); versionDetected && (i > (length-4)); --i )
            {
                if ( !Character.isDigit(definition.charAt(i)) )
                {
                    versionDetected = false;
                }
            }

			if ( versionDetected )
			{
                // Example: "E2X_001" has length 7, which is below 11, and '_' at index 3, so four
                // characters go and "E2X" remains. At length 11 or more the underscore stays and
                // only the three digits are dropped.
                if ( (definition.charAt(length-4) == '_') && (length < 11) )
                {
                    // omit the underscore '_' together with the version number
                    length -= 4;
                }
                else
                {
                    // Example: "E2ABC001" (length 8, 'C' at index 4) loses three characters and
                    // becomes "E2ABC".
                    length -= 3;
                }

                definition = definition.substring(0, length);
			}

		}

		// A '2' in the second position becomes '1', so "E2ABC" turns into "E1ABC". Names starting
		// with '/' are left unchanged. This step also runs when stripping is disabled ("E2ABC001"
		// becomes "E1ABC001"), and it never changes the length.
		if ( (length > 1) && (definition.charAt(0) != '/') && ('2' == definition.charAt(1)) )
		{
		    StringBuilder type = new StringBuilder(definition);

			type.setCharAt(1, '1');
			return type.toString();
		}

		return definition;
	}

	/**
	 * Creates a textual representation, which can be used a key/identifier
	 * for a <code>DefaultIDocSegmentMetaData</code> object.
	 * 
	 * @param iDocType the name of the IDoc object type of this segment
	 * @param iDocTypeExtension the name of the IDoc object type extension of this segment
	 * @param systemRelease the name of the system release
     * @param applicationRelease the name of the application release
     * @param definition the definition of this segment according to the suffix tagged hierarchical order
     *                   (Note: you have to replace the <b>suffix tags</b> with <b>valid</b> metadata definition numbers)
	 * @return String, which contains the created key/identifier
	 */
	public static String createKey(final String iDocType, final String iDocTypeExtension, final String systemRelease,
		 							final String applicationRelease, final String definition)
	{
		// The key is always five fields joined by four '|'. A null iDocType is appended as the
		// text "null", while a null in any later field leaves that field empty. For example,
		// createKey("T", "X", null, null, "D") gives "T|X|||D". The capacity of 108 only presizes
		// the buffer.
		final StringBuilder key = new StringBuilder(108);							// preinitialize

		key.append(iDocType)
		   .append('|');

		if ( iDocTypeExtension != null )
		{
            key.append(iDocTypeExtension);
		}

		key.append('|');

		if ( systemRelease != null )
		{
			key.append(Utils.removeAllDotsFromString(systemRelease));
		}

		key.append('|');

		if ( applicationRelease != null )
		{
			key.append(Utils.removeAllDotsFromString(applicationRelease));
		}

		key.append('|');

		if ( definition != null )
		{
            key.append(definition);
        }

		return key.toString();
	}

	/**
	 * Indicates whether some other Object is "equal to" this one.<br>
     * The <code>equals</code> method implements an equivalence relation on non-null object
     * references:
     *
     * <ul>
     *  <li>It is <i>reflexive</i>: for any non-null reference value <i>x</i>,
     *      <code>x.equals(x)</code> should return <code>true</code>.</li>
     *  <li>It is <i>symmetric</i>: for any non-null reference values <i>x</i> and <i>y</i>,
     *      <code>x.equals(y)</code> should return <code>true</code> if and only if <code>y.equals(x)</code> returns <code>true</code>.</li>
     *  <li>It is <i>transitive</i>: for any non-null reference values <i>x</i>, <i>y</i>, and <i>z</i>,
     *      if <code>x.equals(y)</code> returns <code>true</code> and <code>y.equals(z)</code> returns <code>true</code>,
     *      then <code>x.equals(z)</code> should return <code>true</code>.</li>
     *  <li>It is <i>consistent</i>: for any non-null reference values <i>x</i> and <i>y</i>,
     *      multiple invocations of <code>x.equals(y)</code> consistently return <code>true</code> or <code>false</code>, 
     *      provided no information used in <tt>equals</tt> comparisons on the objects is modified.</li> 
     *  <li>For any non-null reference value <i>x</i>, <code>x.equals(null)</code> should return <code>false</code>.</li>
     * </ul>
     * <br>The <code>equals</code> method for class <code>DefaultIDocSegmentMetaData</code> implements the comparison to be <i>reflexive</i>
     * and thus also to be <i>symmetric</i> with another object of a class, which implements the <code>IDocSegmentMetaData</code>
     * interface. This implies that another <code>DefaultIDocSegmentMetaData</code> or <code>LightweightDefaultIDocSegmentMetaData</code>
     * object can be considered as <b>equal</b> and also vice versa.
     *
	 * @param object the reference object with which to compare
	 * @return <b>true</b> if this object is the same as the object argument; otherwise, <b>false</b>.
	 */
	public boolean equals(final Object object)
	{
		// Equality covers the whole enclosing tree, not just this node. This node's own fields and
		// child count are checked first as early exits. Then both sides are walked up to their
		// roots, and the roots are compared with equalsIgnoreParent.
		if ( object == this )
		{
			return true;
		}

		if ( object == null )
		{
			return false;
		}

		if ( !(object instanceof IDocSegmentMetaData) )
		{
			return false;
		}

		// Only getters of the other object are used, so any IDocSegmentMetaData implementation can
		// compare equal to this one.
		IDocSegmentMetaData segmentMetaData = (IDocSegmentMetaData)object;

		if ( m_iDocType != null )
		{
			if ( !m_iDocType.equals(segmentMetaData.getIDocType()) )
			{
				return false;
			}
		}
		else
		{
			if ( segmentMetaData.getIDocType() != null )
			{
				return false;
			}
		}

		if ( m_iDocTypeExtension != null )
		{
			if ( !m_iDocTypeExtension.equals(segmentMetaData.getIDocTypeExtension()) )
			{
				return false;
			}
		}
		else
		{
			if ( segmentMetaData.getIDocTypeExtension() != null )
			{
				return false;
			}
		}

		if ( m_systemRelease != null )
		{
			if ( !m_systemRelease.equals(segmentMetaData.getSystemRelease()) )
			{
				return false;
			}
		}
		else
		{
			if ( segmentMetaData.getSystemRelease() != null )
			{
				return false;
			}
		}

		if ( m_applicationRelease != null )
		{
			if ( !m_applicationRelease.equals(segmentMetaData.getApplicationRelease()) )
			{
				return false;
			}
		}
		else
		{
			if ( segmentMetaData.getApplicationRelease() != null )
			{
				return false;
			}
		}

		if ( m_type != null )
		{
			if ( !m_type.equals(segmentMetaData.getType()))
			{
				return false;
			}
		}
		else
		{
			if ( segmentMetaData.getType() != null )
			{
				return false;
			}
		}

		if ( m_definition != null )
		{
			if ( !m_definition.equals(segmentMetaData.getDefinition()) )
			{
				return false;
			}
		}
		else
		{
			if ( segmentMetaData.getDefinition() != null )
			{
				return false;
			}
		}

		// Both levels, the flags and the occurrence bounds must match exactly.
		if ( m_hierarchyLevel != segmentMetaData.getHierarchyLevel() )
		{
			return false;
		}

		if ( m_ediHierarchyLevel != segmentMetaData.getEDIHierarchyLevel() )
		{
			return false;
		}

		if ( m_description != null )
		{
			if ( !m_description.equals(segmentMetaData.getDescription()) )
			{
				return false;
			}
		}
		else
		{
			if ( segmentMetaData.getDescription() != null )
			{
				return false;
			}
		}

		if ( m_mandatoryFlag != segmentMetaData.isMandatory() )
		{
			return false;
		}

		if ( m_minOccurrence != segmentMetaData.getMinOccurrence() )
		{
			return false;
		}

		if ( m_maxOccurrence != segmentMetaData.getMaxOccurrence() )
		{
			return false;
		}

		if ( m_qualifiedFlag != segmentMetaData.isQualified() )
		{
			return false;
		}

		// Record metadata is compared through its own equals.
		if ( m_recordMetaData != null )
		{
			if ( !m_recordMetaData.equals(segmentMetaData.getRecordMetaData()) )
			{
				return false;
			}
		}
		else
		{
			if ( segmentMetaData.getRecordMetaData() != null )
			{
				return false;
			}
		}

		// now we have to compare every descendant against the other descendants in order to
		// respect also the children structure in the comparison
		if ( m_childs.size() != segmentMetaData.getNumChildren() )
		{
			return false;
		}

		// Both nodes must sit at the same depth. A depth mismatch returns false before any tree is
		// compared.
		IDocSegmentMetaData myRootSegmentMetaData = this;

		while ( myRootSegmentMetaData.isChild() )
		{
			// walk both hierarchies up to their roots; they must have the same depth
			myRootSegmentMetaData = myRootSegmentMetaData.getParent();

			if ( !segmentMetaData.isChild() )
			{
				return false;
			}

			segmentMetaData = segmentMetaData.getParent();
		}

		// This side has reached its root. If the other side still has a parent, it was deeper.
		if ( segmentMetaData.isChild() )
		{
			return false;
		}

		// Because the comparison starts at the roots, two segments in differently shaped trees are
		// unequal even when their own subtrees match. The cost grows with the size of the whole
		// tree, not just this subtree.
		return myRootSegmentMetaData.equalsIgnoreParent(segmentMetaData);
	}

	/**
     * Indicates whether some other Object is "equal to" this one with the exception that
     * the parent to which the <code>DefaultIDocSegmentMetaData</code> object belongs to is not
     * considered. Only the descendants of this <code>DefaultIDocSegmentMetaData</code> object
     * are compared.
     *
     * <ul>
     *  <li>It is <i>reflexive</i>: for any non-null reference value <i>x</i>,
     *      <code>x.equalsIgnoreParent(x)</code> should return <code>true</code>.</li>
     *  <li>It is <i>symmetric</i>: for any non-null reference values <i>x</i> and <i>y</i>,
     *      <code>x.equalsIgnoreParent(y)</code> should return <code>true</code> if and only if <code>y.equalsIgnoreParent(x)</code> returns <code>true</code>.</li>
     *  <li>It is <i>transitive</i>: for any non-null reference values <i>x</i>, <i>y</i>, and <i>z</i>,
     *      if <code>x.equalsIgnoreParent(y)</code> returns <code>true</code> and <code>y.equalsIgnoreParent(z)</code> returns <code>true</code>,
     *      then <code>x.equalsIgnoreParent(z)</code> should return <code>true</code>.</li>
     *  <li>It is <i>consistent</i>: for any non-null reference values <i>x</i> and <i>y</i>,
     *      multiple invocations of <code>x.equalsIgnoreParent(y)</code> consistently return <code>true</code> or <code>false</code>, 
     *      provided no information used in <tt>equalsIgnoreParent</tt> comparisons on the objects is modified.</li> 
     *  <li>For any non-null reference value <i>x</i>, <code>x.equalsIgnoreParent(null)</code> should return <code>false</code>.</li>
     * </ul>
     * <br>The <code>equals</code> method for class <code>DefaultIDocSegmentMetaData</code> implements the comparison to be <i>reflexive</i>
     * and thus also to be <i>symmetric</i> with another object of a class, which implements the <code>IDocSegmentMetaData</code>
     * interface. This implies that another <code>DefaultIDocSegmentMetaData</code> or <code>LightweightDefaultIDocSegmentMetaData</code>
     * object can be considered as <b>equal</b> and also vice versa.
     *
	 * @param segmentMetaData the reference object with which to compare
	 * @return <b>true</b> if this object is the same as the object argument; otherwise, <b>false</b>.
	 */
	public boolean equalsIgnoreParent(final IDocSegmentMetaData segmentMetaData)
	{
		// Works like equals, but starts at this node and only descends. The parent link itself is
		// ignored, yet the hierarchy levels, which addChild derives from the parent, are still
		// compared.
		if ( segmentMetaData == this)
		{
			return true;
		}

		if ( segmentMetaData == null)
		{
			return false;
		}

		if ( m_iDocType != null )
		{
			if ( !m_iDocType.equals(segmentMetaData.getIDocType()) )
			{
				return false;
			}
		}
		else
		{
			if ( segmentMetaData.getIDocType() != null )
			{
				return false;
			}
		}

		if ( m_iDocTypeExtension != null )
		{
			if ( !m_iDocTypeExtension.equals(segmentMetaData.getIDocTypeExtension()) )
			{
				return false;
			}
		}
		else
		{
			if ( segmentMetaData.getIDocTypeExtension() != null )
			{
				return false;
			}
		}

		if ( m_systemRelease != null )
		{
			if ( !m_systemRelease.equals(segmentMetaData.getSystemRelease()) )
			{
				return false;
			}
		}
		else
		{
			if ( segmentMetaData.getSystemRelease() != null )
			{
				return false;
			}
		}

		if ( m_applicationRelease != null )
		{
			if ( !m_applicationRelease.equals(segmentMetaData.getApplicationRelease()) )
			{
				return false;
			}
		}
		else
		{
			if ( segmentMetaData.getApplicationRelease() != null )
			{
				return false;
			}
		}

		if ( m_type != null )
		{
			if ( !m_type.equals(segmentMetaData.getType()) )
			{
				return false;
			}
		}
		else
		{
			if ( segmentMetaData.getType() != null )
			{
				return false;
			}
		}

		if ( m_definition != null )
		{
			if ( !m_definition.equals(segmentMetaData.getDefinition()) )
			{
				return false;
			}
		}
		else
		{
			if ( segmentMetaData.getDefinition() != null )
			{
				return false;
			}
		}

		if ( m_hierarchyLevel != segmentMetaData.getHierarchyLevel() )
		{
			return false;
		}

		if ( m_ediHierarchyLevel != segmentMetaData.getEDIHierarchyLevel() )
		{
			return false;
		}

		if ( m_description != null )
		{
			if ( !m_description.equals(segmentMetaData.getDescription()) )
			{
				return false;
			}
		}
		else
		{
			if ( segmentMetaData.getDescription() != null )
			{
				return false;
			}
		}

		if ( m_mandatoryFlag != segmentMetaData.isMandatory() )
		{
			return false;
		}

		if ( m_minOccurrence != segmentMetaData.getMinOccurrence() )
		{
			return false;
		}

		if ( m_maxOccurrence != segmentMetaData.getMaxOccurrence() )
		{
			return false;
		}

		if ( m_qualifiedFlag != segmentMetaData.isQualified() )
		{
			return false;
		}

		if ( m_recordMetaData != null )
		{
			if ( !m_recordMetaData.equals(segmentMetaData.getRecordMetaData()) )
			{
				return false;
			}
		}
		else
		{
			if ( segmentMetaData.getRecordMetaData() != null )
			{
				return false;
			}
		}

		// now we have to compare every descendant against the other descendants in order to
		// respect also the children structure in the comparison
		if ( m_childs.size() != segmentMetaData.getNumChildren() )
		{
			return false;
		}

		// Children are paired by index, so the same children in a different order are unequal.
		// Each pair recurses through its whole subtree.
		for ( int i = 0; i < m_childs.size(); i++ )
		{
			if ( !m_childs.get(i).equalsIgnoreParent(segmentMetaData.getChild(i)) )
			{
				return false;
			}
		}

		return true;
	}

	/**
     * Returns the name of the application release (from the underlying RFC library's
     * ABAP Data Dictionary).
     * 
     * @return the name of the application release
	 */
	public String getApplicationRelease()
	{
		return m_applicationRelease;
	}

	/**
	 * Returns the child <code>DefaultIDocSegmentMetaData</code> object for the specified <i>index</i>
     * of the hierarchical segment order contained in this <code>DefaultIDocSegmentMetaData</code>
     * object.
     *
	 * @param index the index of the <code>DefaultIDocSegmentMetaData</code> child object to retrieve the hierarchical segment order
     * @return a <code>DefaultIDocSegmentMetaData</code> object, which contains the segment meta data for the
     *         child segment <code>and</code> all of its descendants
	 */
	public IDocSegmentMetaData getChild(final int index)
	{
		return m_childs.get(index);
	}

	/**
	 * Returns the child <code>DefaultIDocSegmentMetaData</code> object for the
     * specified segment <i>definition</i> at the <i>first</i> level of the hierarchical
     * order, which is contained in this <code>DefaultIDocSegmentMetaData</code>
     * object.
	 * <br>Note: it is <b>not</b> searched to a nested (deep) level within the hierarchical
     *       order of the children, which are contained in this <code>DefaultIDocSegmentMetaData</code>
     *       object
	 * 
	 * @param definition the definition of the child <code>DefaultIDocSegmentMetaData</code> object to retrieve
     * @return a <code>DefaultIDocSegmentMetaData</code> object, which contains the segment meta data for the
     *         child segment <code>and</code> all of its descendants; if no <code>DefaultIDocSegmentMetaData</code>
     *         object with the specified <i>definition</i> is found, then <b>null</b> is returned
	 */
	public IDocSegmentMetaData getChildByDefinition(final String definition)
	{
		// A null definition returns null without scanning.
		if ( definition != null )
		{
			int numChilds = m_childs.size();

			for ( int i = 0; i < numChilds; ++i )
			{
				IDocSegmentMetaData child = m_childs.get(i);

				// If several children share a definition, the first one in list order wins.
				if ( definition.equals(child.getDefinition()) )
				{
					return child;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the child <code>DefaultIDocSegmentMetaData</code> object for the
     * specified segment <i>type</i> at the <i>first</i> level of the hierarchical
     * order, which is contained in this <code>DefaultIDocSegmentMetaData</code>
     * object.
	 * <br>Note: it is <b>not</b> searched to a nested (deep) level within the hierarchical
     *       order of the children, which are contained in this <code>DefaultIDocSegmentMetaData</code>
     *       object
	 * 
	 * @param type the type of the child <code>DefaultIDocSegmentMetaData</code> object to retrieve
     * @return a <code>DefaultIDocSegmentMetaData</code> object, which contains the segment meta data for the
     *         child segment <code>and</code> all of its descendants; if no <code>DefaultIDocSegmentMetaData</code>
     *         object with the specified <i>type</i> is found, then <b>null</b> is returned
	 */
	public IDocSegmentMetaData getChildByType(final String type)
	{
		if ( type != null )
		{
			int numChilds = m_childs.size();

			for ( int i = 0; i < numChilds; ++i )
			{
				IDocSegmentMetaData child = m_childs.get(i);

				if ( type.equals(child.getType()) )
				{
					return child;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the child <code>IDocSegmentMetaData</code> object, which is matching the
     * specified <i>segmentDefinition</i> at the directly subordinated first level of the
     * segment hierarchy, which is contained in this <code>DefaultIDocSegmentMetaData</code>
     * object.
	 * <br>Note: it is <b>not</b> searched to a nested (deep) level within the hierarchical
     *       order of the children, which are contained in this <code>DefaultIDocSegmentMetaData</code>
     *       object
	 * 
	 * @param segmentDefinition the definition of the <code>IDocSegmentMetaData</code> child object to retrieve
     * @return a <code>DefaultIDocSegmentMetaData</code> object, which contains the segment meta data for the
     *         child segment <code>and</code> all of its descendants; if no <code>DefaultIDocSegmentMetaData</code>
     *         object matching the specified <i>segmentDefinition</i> is found, then <b>null</b> is returned
	 */
	public IDocSegmentMetaData getChildMatchingDefinition(final String segmentDefinition)
	{
	    IDocSegmentMetaData child = null;

		// Lookup order: exact definition first, then the derived type with the version stripped,
		// then the derived type with the version kept.
		if ( (segmentDefinition != null) && (m_childs != null) )
		{
            // we will first try to find the segment definition by directly comparing the complete definitions
            child = getChildByDefinition(segmentDefinition);

			if ( child == null )
			{
				// no direct match: derive the type from the definition by dropping a trailing
				// version number (e.g. 'E1ADRM1001') and compare it against the children's types;
				// if that fails and a version number was dropped, retry keeping the digits
				String type = calculateTypeFromDefinition(segmentDefinition, true);

				child = getChildByType(type);

				// The type cannot be null because segmentDefinition is not null. The '2'-to-'1'
				// rewrite keeps the length, so a shorter type means digits were stripped. Only
				// then can the second attempt differ from the first.
				if ( (child == null) && (type.length() < segmentDefinition.length()) )
				{
					type = calculateTypeFromDefinition(segmentDefinition, false);

					child = getChildByType(type);
				}
			}
		}

		return child;
	}

	/**
	 * Returns the child <code>DefaultIDocSegmentMetaData</code> objects for this
     * <code>DefaultIDocSegmentMetaData</code> object.
	 * @return an array which contains a <code>DefaultIDocSegmentMetaData</code> object
     *         for every child instance in the hierarchical segment order
	 */
	public IDocSegmentMetaData[] getChildren()
	{
		// Each call builds a new array, so changing the array does not change the children.
		return m_childs.toArray();
	}

	/**
	 * Returns an array of Strings that contains the <i>types</i> of the children
     * of this <code>DefaultIDocSegmentMetaData</code> object.
     *
	 * @return string array, which contains the <i>types</i> of the children, of this
     * <code>DefaultIDocSegmentMetaData</code> object, whereas each string in this array
     * is representing the <i>type</i> (<b>unmodified</b>!) of one of the children
	 */
	public String[] getChildTypes()
	{
		int numChildren = m_childs.size();
		String[] childTypes = new String[numChildren];

		for ( int i = 0; i < numChildren; i++ )
		{
			childTypes[i] = m_childs.get(i).getType();
		}

		return childTypes;
	}

	/**
     * Returns the definition name of this <code>DefaultIDocSegmentMetaData</code> object.
     * 
     * @return the definition name of this <code>DefaultIDocSegmentMetaData</code> object
	 */
	public String getDefinition()
	{
		return m_definition;
	}

	/**
     * Returns the description related to this <code>DefaultIDocSegmentMetaData</code> object.
     * 
     * @return the description of this <code>DefaultIDocSegmentMetaData</code> object
	 */
	public String getDescription()
	{
		return m_description;
	}

	/**
     * Returns the EDI hierarchy level of the IDoc structure, which was used for the creation of
     * this <code>DefaultIDocSegmentMetaData</code> object, whereas takes all real IDoc segments
     * of this IDoc structure into account (even segments like E2XXXX1001 or E2ZZZ2000).
     * A negative hierarchy level indicates that this segment is a mirror segment.
     *
     * @return the hierarchy level of the IDoc structure, which was used for the creation of
     * this <code>DefaultIDocSegmentMetaData</code> object
	 */
	public int getEDIHierarchyLevel()
	{
		return m_ediHierarchyLevel;
	}

	/**
     * Returns the hierarchy level of the IDoc structure, which was used for the creation of
     * this <code>DefaultIDocSegmentMetaData</code> object, whereas takes <b>all IDoc segments</b>
     * having the same hierarchy level into account as <b>a single segment</b> in this hierarchy.
     * A negative hierarchy level indicates that this segment is a mirror segment.
     *
     * @return the hierarchy level of the IDoc structure, which was used for the creation of
     * this <code>DefaultIDocSegmentMetaData</code> object
	 */
	public int getHierarchyLevel()
	{
		return m_hierarchyLevel;
	}

	/**
	 * Returns the name of the IDoc object type of this segment (from the underlying RFC
     * library's ABAP Data Dictionary).
     *
	 * @return string containing the IDoc object type name
	 */
	public String getIDocType()
	{
		return m_iDocType;
	}

	/**
	 * Returns the name of the (predefined) IDoc object type extension of this segment (from
     * the underlying RFC library's ABAP data dictionary).
	 * <br>If this <code>DefaultIDocSegmentMetaData</code> object represents a segment of
     * a basic IDoc type, then an empty string is returned, otherwise the name of the extension
     * the segment belongs to (e.g. ZMRO2003 for a segment in IDoc object type MRO200303)
	 * 
	 * @return the name of the (predefined) IDoc object type extension, if it's an extension,
     *         otherwise an empty string
	 */
	public String getIDocTypeExtension()
	{
		return m_iDocTypeExtension;
	}

	/**
	 * Returns a textual representation, which is identifying this <code>DefaultIDocSegmentMetaData</code>
     * object.
	 * 
     * @return a <code>String</code>, which contains the textual key/identifier of this
     * <code>DefaultIDocSegmentMetaData</code> object
	 */
	public final String getKey()
	{
		// The key is built once and cached. Fields changed afterwards, for example by a subclass
		// writing the protected fields, are not reflected here or in hashCode.
		if ( m_key == null )
		{
			m_key = createKey(m_iDocType, m_iDocTypeExtension, m_systemRelease, m_applicationRelease, m_definition);
		}

		return m_key;
	}

	/**
     * Returns the specified maximum number of occurrences of this segment at the same
     * level of the hierarchical segment order.
     * 
	 * @return maximum number of occurrences
	 */
	public long getMaxOccurrence()
	{
		return m_maxOccurrence;
	}

	/**
     * Returns the specified minimum number of occurrences of this segment at the same
     * level of the hierarchical segment order.
     * 
     * @return minimum number of occurrences
	 */
	public long getMinOccurrence()
	{
		return m_minOccurrence;
	}

	/**
	 * Returns the name of the structure, which is representing the data of
     * the segment described by this <code>DefaultIDocSegmentMetaData</code> object.
	 * <br>Note: this name is only valid, if it is equal to <i>definition</i> and it also has the same
	 *       value as in the underlying ABAP Dictionary, otherwise it is not the original name of
	 *       the structure as in dictionary!
	 * 
     * @return String containing the name of the structure, which is representing the data of
     * the segment described by this <code>DefaultIDocSegmentMetaData</code> object
	 */
	public String getName()
	{
		// Without record metadata, the definition serves as the name.
		if ( m_recordMetaData == null )
		{
			return m_definition;
		}

		return m_recordMetaData.getName();
	}

	/**
     * Returns the number of children in this <code>DefaultIDocSegmentMetaData</code> object.
     *
     * @return the number of children in this <code>DefaultIDocSegmentMetaData</code> object
	 */
	public int getNumChildren()
	{
		return m_childs.size();
	}

	/**
     * Returns the parent meta data for this <code>DefaultIDocSegmentMetaData</code> object.
     *
     * @return parent meta data for this <code>DefaultIDocSegmentMetaData</code> object,
     *         and if this object has no parent, <b>null</b> is returned
	 */
	public IDocSegmentMetaData getParent()
	{
		return m_parent;
	}

	/**
     * Returns the <code>DefaultIDocRecordMetaData</code> object that contains the field meta data for the
     * underlying IDoc segment.
     *
     * @return <code>DefaultIDocRecordMetaData</code> object that contains the field meta data for the
     *         underlying IDoc segment
	 */
	public IDocRecordMetaData getRecordMetaData()
	{
		return m_recordMetaData;
	}

	/**
     * Returns the name of the system release (from the underlying RFC library's
     * ABAP Data Dictionary).
     * 
     * @return the name of the system release
	 */
	public String getSystemRelease()
	{
		return m_systemRelease;
	}

	/**
     * Returns the basic <i>type</i> of the segment described by this
     * <code>DefaultIDocSegmentMetaData</code> object (from the underlying RFC library's
     * ABAP Data Dictionary).
	 * <br>Note that <i>type</i> and <i>definition</i> are equal for all segments, but direction modified
     * segments;<p>For instance:<br>
     *
	 * <p>type = E2SOMI99A<br>definition = E2SOMI99A</p>
	 *
	 * <p>is equal for
	 *
	 * <p>type = E2SOMI99A<br>definition = E2SOMI99A/P1</p>
	 *
     * @return string that describes the basic type of this <code>DefaultIDocSegmentMetaData</code> object
	 */
	public String getType()
	{
		return m_type;
	}

	/**
     * Calculates a hash code value for this <code>DefaultIDocSegmentMetaData</code> object
     * from its key. This method is supported for the benefit of hash maps.
     *
     * @return hash code value for this <code>DefaultIDocSegmentMetaData</code> object
	 */
	public int hashCode()
	{
		// The hash depends only on the key fields: type, extension, both releases and definition.
		// equals also compares all of these, so equal instances of this class get equal hashes.
		// Children and levels do not affect the hash.
		return getKey().hashCode();
	}

	/**
	 * Retrieves the position of the child represented by the specified 
     * <code>IDocSegmentMetaData</code> object.
	 * 
	 * @param segmentMetaData the <code>IDocSegmentMetaData</code> object to get the position of
     * @return the position of the child represented by <i>segmentMetaData</i>, or -1 if that
     *         <code>IDocSegmentMetaData</code> object is not a child of this
     *         <code>DefaultIDocSegmentMetaData</code> object
	 */
	public int indexOfChild(final IDocSegmentMetaData segmentMetaData)
	{
		// The list searches with equals, which for this class compares whole trees. A distinct
		// segment with an equal tree can therefore yield an index here.
		return m_childs.indexOf(segmentMetaData);
	}

	/**
     * Returns <b>true</b> if this <code>DefaultIDocSegmentMetaData</code> object is a child of
     * another <code>DefaultIDocSegmentMetaData</code> object.
     *
     * @return <b>true</b> if this <code>DefaultIDocSegmentMetaData</code> object is a child of
     *         another <code>DefaultIDocSegmentMetaData</code> object
	 */
	public boolean isChild()
	{
		// isRoot() returns exactly the opposite of this.
		return (m_parent != null);
	}

	/**
     * Returns the locking state of this <code>DefaultIDocSegmentMetaData</code> object.
     *
     * @return <b>true</b> if this <code>DefaultIDocSegmentMetaData</code> object has been
     *         locked before, otherwise <b>false</b>
	 */
	public boolean isLocked()
	{
		return isLocked;
	}

	/**
     * Returns whether the segment belonging to this <code>DefaultIDocSegmentMetaData</code>
     * object is mandatory or optional, according to the hierarchical segment order.
     *
     * @return <b>true</b> if this <code>DefaultIDocSegmentMetaData</code> object
     *         belongs to a mandatory segment, according to the hierarchical segment order,
     *         otherwise <b>false</b> if the segment belongs to an optional segment
	 */
	public boolean isMandatory()
	{
		return m_mandatoryFlag;
	}

	/**
     * Returns <b>true</b> if this <code>DefaultIDocSegmentMetaData</code> object is a
     * parent of other <code>DefaultIDocSegmentMetaData</code> object(s).
     *
     * @return <b>true</b> if this <code>DefaultIDocSegmentMetaData</code> object
     *         has children, otherwise <b>false</b>
	 */
	public boolean isParent()
	{
		return m_childs.size() > 0;
	}

	/**
     * Returns whether the segment belonging to this <code>DefaultIDocSegmentMetaData</code>
     * object is qualified or unqualified, according to the hierarchical segment order.
     *
     * @return <b>true</b> if this <code>DefaultIDocSegmentMetaData</code> object
     *         belongs to a qualified segment, according to the hierarchical segment order,
     *         otherwise <b>false</b> if the segment belongs to an unqualified segment
	 */
	public boolean isQualified()
	{
		return m_qualifiedFlag;
	}

	/**
     * Returns <b>true</b> if this <code>DefaultIDocSegmentMetaData</code> object is the root
     * of the hierarchical segment order.
     *
     * @return <b>true</b> if this <code>DefaultIDocSegmentMetaData</code> object is the root
     *         of the hierarchical segment order, otherwise <b>false</b>
	 */
	public boolean isRoot()
	{
		return m_parent == null;
	}

	/**
	 * Locks this <code>DefaultIDocSegmentMetaData</code> object (and also all children),
     * which prevents any further modification
	 */
	public void lock()
	{
		// The flag is set before recursing, and an already locked node is skipped, so calling
		// lock() again does nothing.
		if ( !isLocked )
		{
			isLocked = true;

			if ( m_recordMetaData != null )
			{
				m_recordMetaData.lock();
			}

			int numChilds = m_childs.size();

			for ( int i = 0; i < numChilds; ++i )
			{
				// Locks the whole subtree, including the record metadata of every child.
				m_childs.get(i).lock();
			}
		}
	}
}

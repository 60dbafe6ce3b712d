package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.rt.RfcDestination;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The class <code>JCoIDocRepositoryManager</code> manages the IDoc repositories of JCo destinations,
 * keyed by the system ID of the destination providing the meta data.
 */

public class JCoIDocRepositoryManager
{
	/**
	 * Keys are system IDs, so all destinations to one system share a single repository. Reads
	 * outside the synchronized blocks below go through the synchronized map as well.
	 */
	private static Map<String, SAPRepository> repositories = Collections.synchronizedMap(new HashMap<String, SAPRepository>(32));

	/**
	 * Returns a reference on a repository belonging to the given JCoDestination.
	 * @param  destination JCoDestination; if it names a repository destination, that one is used instead
	 * @return The repository instance.
	 * @throws JCoException if repository instance cannot be created
	 */
	static IDocRepository getIDocRepository(JCoDestination destination) throws JCoException
	{
		String repDestinationName = destination instanceof RfcDestination ?
				((RfcDestination)destination).getRepositoryDestinationName() :
				destination.getProperties().getProperty("jco.destination.repository_destination");

		// A configured repository destination replaces the given one, so both the key and the
		// metadata come from it.
		if (repDestinationName != null)
			destination = JCoDestinationManager.getDestination(repDestinationName);
					
		String key = SAPRepository.getSystemID(destination);
		SAPRepository repo = repositories.get(key);
		if(repo == null)
		{
			synchronized(repositories)
			{
				// Looked up again under the lock so that two threads cannot each create a
				// repository for the same key.
				repo = repositories.get(key);
				if(repo == null)
				{
					repo = new SAPRepository(key, destination);
					repositories.put(key, repo);
				}
				else
				{
					repo.destinationList.addDestination(destination);
				}	
			}
		}
		else
		{
			// Every call registers the destination, also when the repository already existed.
			repo.destinationList.addDestination(destination);
		}
		return repo;
	}

	/**
	 * Returns a reference on the repository with the given name.
	 * @param repositoryName Name of the repository
	 * @return The found repository instance, or <code>null</code> if no repository is registered under this name.
	 */
	public static IDocRepository getRepository(final String repositoryName) 
	{
		SAPRepository repo = repositories.get(repositoryName);
		if(repo == null)
		{
			synchronized(repositories)
			{
				repo = repositories.get(repositoryName);
			}
		}
		return repo;
	}
	
	static void releaseRepository(JCoDestination destination, SAPRepository rep)
	{
		if(rep != null)
		{
			// Only detaches the destination; the repository itself stays in the map.
			rep.destinationList.removeDestination(destination);
		}
	}
	
	/**
	 * Returns the names of the existing repositories. 
	 * @return The names
	 */
	public static String[] getRepositoryNames()
	{
		synchronized (repositories)
		{
			return repositories.keySet().toArray(new String[repositories.size()]);
		}
	}
}

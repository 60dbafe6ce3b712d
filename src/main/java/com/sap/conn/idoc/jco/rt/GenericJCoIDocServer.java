/*
 * Holds the repository-selection and handler-factory settings of an IDoc server. Repositories sit
 * in a nested box with an optional default reference and a map of references keyed by "SID" or
 * "SID(client)". A lookup for an incoming call tries SID plus client first, then SID alone, then
 * the default, and throws if none of them applies. Each reference wraps either a fixed repository
 * or a destination whose repository is resolved lazily and resolved again after the destination
 * becomes invalid. The constructor reads the partner-profile-release property, and start()
 * installs a default handler factory and rejects a box that holds no reference.
 */
package com.sap.conn.idoc.jco.rt;

import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocRuntimeException;
import com.sap.conn.idoc.jco.JCoIDocHandlerFactory;
import com.sap.conn.idoc.rt.trace.Trace;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.rt.JCoRepositoryMapBox;
import com.sap.conn.jco.server.JCoServerContextInfo;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

final class GenericJCoIDocServer {

    /**
     * Created once in the constructor and never replaced, so every setter and lookup works on the
     * same box.
     */
    private IDocRepositoryMapBox idocRepositoryBox;
    /**
     * Stays null until setIDocHandlerFactory is called or start() installs a
     * DefaultIDocHandlerFactory.
     */
    private JCoIDocHandlerFactory idocHandlerFactory;
    /**
     * Set only by the constructor's property parsing and read back through
     * usesPartnerProfileRelease.
     */
    private boolean usePartnerProfileRelease = false;
    /**
     * When true, start() throws instead of falling back to a default handler factory.
     */
    private boolean enforceIDocHandlerFactory = false;


    /**
     * The box is empty when both defaultRepoRef and map are null; isEmpty reports this and start()
     * rejects it.
     */
    private static class IDocRepositoryMapBox {

        /**
         * A reference holds either a destination, with dest non-null and repo resolved lazily and
         * cached, or a fixed repository, with dest null. The tostring field caches the display
         * form and is cleared whenever dest or repo changes.
         */
        private static class IDocRepositoryReference {
            private JCoDestination dest;
            private IDocRepository repo;
            private String tostring;

            private IDocRepositoryReference(JCoDestination destination) {
                set(destination);
            }

            private IDocRepositoryReference(IDocRepository repository) {
                set(repository);
            }

            /**
             * For a fixed reference dest is null, so repo is returned as is. For a destination
             * reference the destination's validity is checked first, then the cached repository is
             * returned, or a new one is resolved and cached.
             */
            private IDocRepository getRepository() {
                if (dest != null) {                 //JCo destination reference
                    if (!dest.isValid()) {          //we have to refresh the JCo destination
                        // The cached repository belongs to the invalid destination, so it is
                        // released and cleared, which forces a fresh resolution against the
                        // refreshed destination further down.
                        if (repo != null) {
                            if (repo instanceof SAPRepository)
                                JCoIDocRepositoryManager.releaseRepository(dest, (SAPRepository)repo);
                            repo = null;
                            tostring = null;
                        }
                        try {
                            // The destination is fetched again by the old one's name. If the
                            // result is null or a JCoException occurs, the call throws and leaves
                            // dest invalid and repo null, so the next call runs the same refresh
                            // again.
                            JCoDestination newDest = JCoDestinationManager.getDestination(dest.getDestinationName());
                            if (newDest != null)        //the refresh succeeded
                                dest = newDest;
                            else                        //the refresh failed
                                throw new IDocRuntimeException((new StringBuilder(40 + this.toString().length())).append("Failed to refresh repository reference ").append(this.toString()).toString());
                        } catch (JCoException jex) {
                            throw new IDocRuntimeException((new StringBuilder(40 + this.toString().length())).append("Failed to refresh repository reference ").append(this.toString()).toString(), jex);
                        }
                    }

                    if (repo != null)               //an IDocRepository instance is already bound to the JCo destination
                        return repo;

                    try {
                        // The cached display form is cleared because it switches from the '@'
                        // destination form to the '>' repository form.
                        repo = JCoIDocRepositoryManager.getIDocRepository(dest);
                        tostring = null;
                    } catch (JCoException jex) {
                        throw new IDocRuntimeException((new StringBuilder(40 + this.toString().length())).append("Failed to resolve repository reference ").append(this.toString()).toString(), jex);
                    }
                }

                return repo;
            }

            /**
             * Switching to a destination drops any cached repository, so it is resolved against
             * the new destination on the next getRepository call.
             */
            private final void set(JCoDestination destination) {
                dest = destination;
                repo = null;
                tostring = null;
            }

            /**
             * With dest null, getRepository skips the refresh logic completely and just returns
             * this repository.
             */
            private final void set(IDocRepository repository) {
                dest = null;
                repo = repository;
                tostring = null;
            }

            public String toString() {
                if (tostring == null) {
                    if (dest != null)
                        if (repo != null) {
                            String name = repo.getName();
                            tostring = (new StringBuilder(name.length() + 1)).append('>').append(name).toString();
                        } else {
                            String name = dest.getDestinationName();
                            tostring = (new StringBuilder(name.length() + 1)).append('@').append(name).toString();
                        }
                    else
                    if (repo != null) {
                        String name = repo.getName();
                        tostring = (new StringBuilder(name.length() + 1)).append('=').append(name).toString();
                    } else {
                        tostring = "null";
                    }
                }
                return tostring;
            }

        }


        /**
         * Used by the context-free lookup and as the last fallback of the context-based lookup.
         */
        private IDocRepositoryReference defaultRepoRef;
        /**
         * Keys are "SID" or "SID(client)". Entries with a null key are routed to the default
         * instead, because Hashtable rejects null keys and values. The map is created lazily and
         * reset to null once it is emptied, so null means there are no keyed entries.
         */
        private Map<String, IDocRepositoryReference> map;

        /**
         * Each entry of the destination map goes through setRepository. A null key sets the
         * default. A non-null key with a null destination takes the removal path, which throws
         * unless that key was added earlier.
         */
        private IDocRepositoryMapBox(Map<String, JCoDestination> destinationMap) {
            if (destinationMap == null)
                return;
            for (Map.Entry<String, JCoDestination> entry : destinationMap.entrySet()) {
                setRepository(entry.getKey(), entry.getValue());
            }
        }

        /**
         * Unlike the context-based lookup, this one only traces a warning and returns null when no
         * default exists.
         */
        private IDocRepository getRepository() {
            if (defaultRepoRef == null) {
                if (Trace.isOn(Trace.WARNING))
                    Trace.fireTrace(Trace.WARNING, "[IDocRFC] No default repository reference found in repository box", true);
                return null;
            }
            if (Trace.isOn(Trace.PATH2))
                Trace.fireTrace(Trace.PATH2, (new StringBuilder("[IDocRFC] Using default repository reference ")).append(defaultRepoRef).toString());
            return defaultRepoRef.getRepository();
        }

        /**
         * A missing SID becomes "EXTERN" and a missing client becomes "***". For example, SID
         * "PRD" with client "100" tries "PRD(100)" and then "PRD". A call without a client tries
         * "PRD(***)", a key the outer setters never create, before "PRD". If nothing matches and
         * there is no default, it throws with a message listing every mapping.
         */
        private IDocRepository getRepository(JCoServerContextInfo ctx) {
            if (ctx == null)
                return getRepository();

            // These stay null when the map is absent, and the connection attributes are then read
            // only if a trace or error message needs them.
            String sid = null;
            String client = null;

// try to find repository reference for SID + client
            if (map != null) {
                sid = ctx.getConnectionAttributes().getSystemID();
                if (sid == null)
                    sid = "EXTERN";
                client = ctx.getConnectionAttributes().getClient();
                if (client == null)
                    client = "***";

                IDocRepositoryReference repoRef = map.get((new StringBuilder(11)).append(sid).append('(').append(client).append(')').toString());
                if (repoRef != null) {
                    if (Trace.isOn(Trace.PATH2))
                        Trace.fireTrace(Trace.PATH2, (new StringBuilder("[IDocRFC] Using repository reference "))
                            .append(repoRef).append(" matching the SID ")
                            .append(sid).append(" and client ").append(client)
                            .append(" for the call from ").append(ctx.getConnectionAttributes().getPartnerHost())
                            .append('|').append(sid).append('|').append(client).toString());
                    return repoRef.getRepository();
                }

// try to find repository reference for SID only
                repoRef = map.get(sid);
                if (repoRef != null) {
                    if (Trace.isOn(Trace.PATH2))
                        Trace.fireTrace(Trace.PATH2, (new StringBuilder("[IDocRFC] Using repository reference ")).append(repoRef).append(" matching the SID ").append(sid).append(" for the call from ").append(ctx.getConnectionAttributes().getPartnerHost()).append('|').append(sid).append('|').append(client).toString());
                    return repoRef.getRepository();
                }
            }


// try to find default repository reference
            if (defaultRepoRef != null) {
                // The SID and client are computed here only for the trace text, and only when the
                // map branch did not already compute them.
                if (Trace.isOn(Trace.PATH2)) {
                    if (sid == null) {
                        sid = ctx.getConnectionAttributes().getSystemID();
                        if (sid == null)
                            sid = "EXTERN";
                        client = ctx.getConnectionAttributes().getClient();
                        if (client == null)
                            client = "***";
                    }
                    Trace.fireTrace(Trace.PATH2, (new StringBuilder("[IDocRFC] Using default repository reference ")).append(defaultRepoRef).append(" for the call from ").append(ctx.getConnectionAttributes().getPartnerHost()).append('|').append(sid).append('|').append(client).toString());
                }
                return defaultRepoRef.getRepository();
            }

// no repository reference found ...
            if (sid == null) {
                sid = ctx.getConnectionAttributes().getSystemID();
                if (sid == null)
                    sid = "EXTERN";
                client = ctx.getConnectionAttributes().getClient();
                if (client == null)
                    client = "***";
            }
            String errmsg = (new StringBuilder("No repository reference found for the call from ")).append(ctx.getConnectionAttributes().getPartnerHost()).append('|').append(sid).append('|').append(client).append(" in ").append(mapToString()).toString();
            if (Trace.isOn(Trace.WARNING))
                Trace.fireTrace(Trace.WARNING, (new StringBuilder(errmsg.length() + 10)).append("[IDocRFC] ").append(errmsg).toString());
            throw new IDocRuntimeException(errmsg);
        }

        /**
         * A null destination clears the default. An existing default reference is switched in
         * place through set; otherwise a new one is created.
         */
        private final void setRepository(JCoDestination destination) {
            if (destination == null)
                defaultRepoRef = null;
            else
            if (defaultRepoRef == null)
                defaultRepoRef = new IDocRepositoryReference(destination);
            else
                defaultRepoRef.set(destination);
        }

        private final void setRepository(IDocRepository repository) {
            if (repository == null)
                defaultRepoRef = null;
            else
            if (defaultRepoRef == null)
                defaultRepoRef = new IDocRepositoryReference(repository);
            else
                defaultRepoRef.set(repository);
        }

        /**
         * A null key targets the default. A non-null destination adds or replaces the keyed entry,
         * and a replacement is traced at INFO. A null destination removes the key and throws if it
         * was absent. The map is reset to null once it is empty, so isEmpty stays accurate.
         */
        private final void setRepository(String key, JCoDestination destination) throws IDocRuntimeException {
            if (key == null) {
                setRepository(destination);
                return;
            }

            if (destination != null) {
                if (map == null)
                    map = new Hashtable<String, IDocRepositoryReference>(16);
                IDocRepositoryReference removed = map.put(key, new IDocRepositoryReference(destination));
                if (removed != null && Trace.isOn(Trace.INFO))
                    Trace.fireTrace(Trace.INFO, (new StringBuilder("[IDocRFC] Repository reference ")).append(removed).append(" was replaced by destination ").append(destination.getDestinationName()).append(" for system ").append(key).toString(), true);
                return;
            }

            IDocRepositoryReference removed = (map != null)? map.remove(key) : null;
            if (removed == null)
                throw new IDocRuntimeException((new StringBuilder("Removal of repository reference for key ")).append(key).append(" failed because it was not defined before in ").append(mapToString()).toString());
            if (map.isEmpty())
                map = null;
        }

        /**
         * Same rules as the destination overload, but the key is bound to a fixed repository that
         * is never refreshed.
         */
        private void setRepository(String key, IDocRepository repository) throws IDocRuntimeException {
            if (key == null) {
                setRepository(repository);
                return;
            }

            if (repository != null) {
                if (map == null)
                    map = new Hashtable<String, IDocRepositoryReference>(16);
                IDocRepositoryReference removed = map.put(key, new IDocRepositoryReference(repository));
                if (removed != null && Trace.isOn(Trace.INFO))
                    Trace.fireTrace(Trace.INFO, (new StringBuilder("[IDocRFC] Repository reference ")).append(removed).append(" was replaced by repository ").append(repository.getName()).append(" for system ").append(key).toString(), true);
                return;
            }

            IDocRepositoryReference removed = (map != null)? map.remove(key) : null;
            if (removed == null)
                throw new IDocRuntimeException((new StringBuilder("Removal of repository reference for key ")).append(key).append(" failed because it was not defined before in ").append(mapToString()).toString());
            if (map.isEmpty())
                map = null;
        }

        /**
         * True only when there is neither a default nor any keyed reference; start() relies on
         * this check.
         */
        private boolean isEmpty() {
            return defaultRepoRef == null && map == null;
        }

        private String mapToString() {
            StringBuilder sb = (new StringBuilder(100)).append("mapped repositories: { ");
            boolean first = true;
            if (defaultRepoRef != null) {
                first = false;
                sb.append("%%DEFAULT=").append(defaultRepoRef);
            }
            if (map != null) {
                for (Map.Entry<String, IDocRepositoryReference> entry : map.entrySet()) {
                    if (first)
                        first = false;
                    else
                        sb.append(", ");
                    sb.append(entry.getKey()).append('=').append(entry.getValue());
                }
            }
            sb.append(" }");
            return sb.toString();
        }

        public String toString() {
            return (new StringBuilder("IDocRepositoryMapBox for ")).append(mapToString()).toString();
        }

    }



    /**
     * A null jcoRepositoryBox gives an empty box. The property may be absent, "0" or "1", where
     * "1" enables partner-profile release. Any other value, such as "true", throws a JCoException
     * with JCO_ERROR_ILLEGAL_ARGUMENT.
     */
    GenericJCoIDocServer(Properties serverProperties, JCoRepositoryMapBox jcoRepositoryBox) throws JCoException {
        this.idocRepositoryBox = new IDocRepositoryMapBox(jcoRepositoryBox != null?
                                                          jcoRepositoryBox.getDestinationMap() : null);

        String value = serverProperties.getProperty("idoc.jco.server.usePartnerProfileRelease");
        if (value != null && !value.equals("0")) {
            if (value.equals("1")) {
                this.usePartnerProfileRelease = true;
            } else {
                throw new JCoException(JCoException.JCO_ERROR_ILLEGAL_ARGUMENT, "JCO_ERROR_ILLEGAL_ARGUMENT", (new StringBuilder(132)).append("The specified value \"").append(value).append("\" is invalid for the property '").append("idoc.jco.server.usePartnerProfileRelease").append("'. Allowed values are \"0\" and \"1\".").toString());
            }
        } else {
            this.usePartnerProfileRelease = false;
        }
    }

    /**
     * Sets the default reference; a null argument clears it.
     */
    void setIDocRepository(JCoDestination destination) {
        idocRepositoryBox.setRepository(destination);
    }

    void setIDocRepository(IDocRepository idocRepository) {
        idocRepositoryBox.setRepository(idocRepository);
    }

    /**
     * The SID is trimmed and must have exactly 3 characters, and a null SID is rejected, so this
     * method cannot reach the default. The client is optional but, once trimmed, must be exactly 3
     * digits. For example, " PRD " with "100" gives the key "PRD(100)", and " PRD " with a null
     * client gives "PRD". A null destination removes that key.
     */
    void setIDocRepository(String sid, String client, JCoDestination destination) throws IDocRuntimeException {
        if(sid != null)
            sid = sid.trim();
        if(sid == null || sid.length() != 3)
            throw new IDocRuntimeException((new StringBuilder("Illegal SID \"")).append(sid).append("\" encountered in ").append("JCoIDocServer.setIDocRepository(sid, client, repository)").append(". SID must consist of exactly 3 characters.").toString());
        if(client != null)
        {
            client = client.trim();
            if(client.length() != 3 || !Character.isDigit(client.charAt(0)) || !Character.isDigit(client.charAt(1)) || !Character.isDigit(client.charAt(2)))
                throw new IDocRuntimeException((new StringBuilder("Illegal client \"")).append(client).append("\" encountered in ").append("JCoIDocServer.setIDocRepository(sid, client, repository)").append(". Client must consist of exactly 3 digits.").toString());
        }
        String key = client != null? (new StringBuilder(8)).append(sid).append('(').append(client).append(')').toString() : sid;
        idocRepositoryBox.setRepository(key, destination);
    }

    /**
     * Uses the same validation and key building as the destination overload, but binds a fixed
     * repository.
     */
    void setIDocRepository(String sid, String client, IDocRepository idocRepository) throws IDocRuntimeException {
        if(sid != null)
            sid = sid.trim();
        if(sid == null || sid.length() != 3)
            throw new IDocRuntimeException((new StringBuilder("Illegal SID \"")).append(sid).append("\" encountered in ").append("JCoIDocServer.setIDocRepository(sid, client, repository)").append(". SID must consist of exactly 3 characters.").toString());
        if(client != null)
        {
            client = client.trim();
            if(client.length() != 3 || !Character.isDigit(client.charAt(0)) || !Character.isDigit(client.charAt(1)) || !Character.isDigit(client.charAt(2)))
                throw new IDocRuntimeException((new StringBuilder("Illegal client \"")).append(client).append("\" encountered in ").append("JCoIDocServer.setIDocRepository(sid, client, repository)").append(". Client must consist of exactly 3 digits.").toString());
        }
        String key = client != null? (new StringBuilder(8)).append(sid).append('(').append(client).append(')').toString() : sid;
        idocRepositoryBox.setRepository(key, idocRepository);
    }

    /**
     * Returns null, rather than throwing, when no default is configured.
     */
    IDocRepository getIDocRepository() {
        return idocRepositoryBox.getRepository();
    }

    /**
     * A null context falls back to the default-only lookup. Otherwise this throws
     * IDocRuntimeException when no reference matches the caller.
     */
    IDocRepository getIDocRepository(JCoServerContextInfo serverCtx) {
        return idocRepositoryBox.getRepository(serverCtx);
    }

    void setIDocHandlerFactory(JCoIDocHandlerFactory idocHandlerFactory) {
        this.idocHandlerFactory = idocHandlerFactory;
    }

    JCoIDocHandlerFactory getIDocHandlerFactory() {
        return idocHandlerFactory;
    }

    /**
     * The handler factory is checked before the repositories. When the box is empty, a default
     * factory may already have been installed before the exception is thrown.
     */
    void start() {
        if (idocHandlerFactory == null) {
            if (enforceIDocHandlerFactory)
                throw new IDocRuntimeException("IDocHandlerFactory has not been set but is required for an IDocServer");
            else
                idocHandlerFactory = new DefaultIDocHandlerFactory();
        }

        if (idocRepositoryBox.isEmpty())
            throw new IDocRuntimeException("IDocRepository has neither been set nor configured");
    }

    /**
     * Only read by start(), so it must be set before start() is called to have any effect.
     */
    void setEnforceIDocHandlerFactory(boolean enforceIDocHandlerFactory) {
        this.enforceIDocHandlerFactory = enforceIDocHandlerFactory;
    }

    /**
     * Reflects only the value parsed by the constructor.
     */
    boolean usesPartnerProfileRelease() {
        return usePartnerProfileRelease;
    }

}

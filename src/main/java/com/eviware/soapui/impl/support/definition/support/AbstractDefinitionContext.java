/*
 * Per-interface loader that hands out one definition object, built once and reused until it is
 * unloaded. A static map shared by every context holds the definitions of this session by URL.
 * Subclasses supply the loader, the concrete definition and the way references are found in a
 * document; loadParts follows those references to fetch the whole set.
 */
package com.eviware.soapui.impl.support.definition.support;

import com.eviware.soapui.config.DefinitionCacheConfig;
import com.eviware.soapui.config.DefintionPartConfig;
import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.support.DefinitionContext;
import com.eviware.soapui.impl.support.definition.InterfaceDefinition;
import com.eviware.soapui.impl.wsdl.support.wsdl.UrlClientLoader;
import com.eviware.soapui.model.iface.Interface;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads a definition from the interface's stored copy (the definition cache in the project file),
 * else from the definitions loaded in this session, else from its URL and the documents that the
 * URL's document refers to. A definition loaded from its URL is stored in the interface.
 */
public abstract class AbstractDefinitionContext<T extends AbstractInterface<?, ?>, L extends UrlClientLoader, D extends InterfaceDefinition<T>>
        implements DefinitionContext<T> {
    private static final Logger log = LoggerFactory.getLogger(AbstractDefinitionContext.class);
    /**
     * Static and concurrent: every context in the process shares it, so two interfaces with the
     * same URL get the same definition object until uncache removes it.
     */
    private static final Map<String, InterfaceDefinition<?>> loadedDefinitions = new ConcurrentHashMap<>();

    private String url;
    private T iface;
    private D definition;
    /**
     * Used only by loadParts, which sends it unchanged as the Authorization header value; null
     * sends no header.
     */
    private String apiKey;

    protected AbstractDefinitionContext(String url, T iface) {
        this.url = url;
        this.iface = iface;
    }

    /**
     * Forgets the definition loaded in this session from the URL, so the next load reads it anew.
     */
    public static void uncache(String url, Interface<?> iface) {
        // Only the session map is cleared; an interface's stored copy stays and still wins on the
        // next load.
        loadedDefinitions.remove(url);
    }

    @Override
    public String getUrl() {
        return url;
    }

    public T getInterface() {
        return iface;
    }

    /**
     * Binds the context to the interface; a loaded definition is stored in it.
     */
    public void setInterface(T iface) {
        this.iface = iface;
        // Binding a context that has already loaded writes the definition into the new interface's
        // config, replacing any stored copy there; a null interface gets nothing written.
        if (definition != null && iface != null) {
            cache(iface, definition);
        }
    }

    /**
     * The key sent as Authorization header when documents are loaded from their URL.
     */
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized D getInterfaceDefinition() throws Exception {
        // Loads at most once; later calls return the same object until setUnloaded, release or
        // setDefinition clears it. Being synchronized, two threads asking at once cause one load.
        if (definition == null) {
            Map<String, String> parts = getStoredParts();
            boolean stored = parts != null;
            if (!stored) {
                // Reached only without a stored copy; a session hit leaves parts null, so
                // createDefinition is skipped and the shared object is reused.
                definition = (D) loadedDefinitions.get(url);
                parts = definition == null ? loadParts() : null;
            }
            if (definition == null) {
                definition = createDefinition(url, parts);
            }
            if (url != null) {
                // Registering after every load, including one built from a stored copy, lets other
                // contexts with this URL reuse it.
                loadedDefinitions.put(url, definition);
            }
            // A stored copy is not written back, but a definition fetched from its URL or taken
            // from the session map is, so the interface's config then holds its documents.
            if (!stored && iface != null) {
                cache(iface, definition);
            }
        }
        return definition;
    }

    @Override
    public boolean load() {
        try {
            // Any failure, an InvalidDefinitionException among them, is logged with the URL and
            // reported as false; the definition stays null, so the next call tries again.
            getInterfaceDefinition();
            return true;
        } catch (Exception e) {
            log.error("Failed to load definition from [{}]: {}", url, e.toString());
            return false;
        }
    }

    @Override
    public synchronized boolean isLoaded() {
        return definition != null;
    }

    @Override
    public boolean isCached() {
        return url != null && loadedDefinitions.containsKey(url);
    }

    public synchronized void setUnloaded() {
        definition = null;
    }

    /**
     * A new URL unloads the definition; with updateCache it is read anew from its URL and stored.
     */
    public synchronized void setDefinition(String url, boolean updateCache) throws Exception {
        // The URL must not be null. Changing it unloads the definition but keeps the session
        // entries and the stored copy, which getStoredParts then ignores because its root part no
        // longer matches.
        if (!url.equals(this.url)) {
            this.url = url;
            definition = null;
        }
        if (updateCache) {
            uncache(url, iface);
            definition = null;
            // With both the stored copy and the session entry gone, loadParts is the only source
            // left, so the following load fetches every document from its URL again and stores it.
            if (iface != null && iface.getConfig().isSetDefinitionCache()) {
                iface.getConfig().unsetDefinitionCache();
            }
            getInterfaceDefinition();
        }
    }

    public void release() {
        setUnloaded();
    }

    /**
     * Builds the definition from its documents; the root document is the one of the URL.
     */
    protected abstract D createDefinition(String url, Map<String, String> parts) throws Exception;

    /**
     * The type stored with each cached document.
     */
    protected abstract String getDefinitionType();

    protected abstract L createLoader(String url);

    /**
     * The documents that a document refers to, as written in it (relative or absolute).
     */
    protected List<String> findReferences(String content) {
        // The default finds no references, so only the root document is fetched.
        return List.of();
    }

    protected String getApiKey() {
        return apiKey;
    }

    private Map<String, String> loadParts() throws Exception {
        if (url == null) {
            throw new InvalidDefinitionException("The API has no definition URL");
        }
        L loader = createLoader(url);
        if (apiKey != null) {
            loader.setHeader("Authorization", apiKey);
        }
        Map<String, String> parts = new LinkedHashMap<>();
        // Breadth-first walk from the root. The LinkedHashMap keeps the order in which documents
        // were fetched, root first, and skipping URLs already present stops reference cycles.
        Deque<String> pending = new ArrayDeque<>(List.of(url));
        while (!pending.isEmpty()) {
            String partUrl = pending.poll();
            if (!parts.containsKey(partUrl)) {
                String content = loader.loadDefinition(partUrl);
                parts.put(partUrl, content);
                // References resolve against the URL of the document containing them: "b.yaml"
                // inside "a/root.yaml" becomes "a/b.yaml". Two different spellings of one address
                // count as two documents.
                findReferences(content).forEach(reference -> pending.add(URI.create(partUrl).resolve(reference).toString()));
            }
        }
        return parts;
    }

    private Map<String, String> getStoredParts() {
        if (iface == null || !iface.getConfig().isSetDefinitionCache()) {
            return null;
        }
        DefinitionCacheConfig cache = iface.getConfig().getDefinitionCache();
        // An empty copy, or one stored for another root URL, counts as none; with no URL set, any
        // stored copy is used.
        if (cache.sizeOfPartArray() == 0 || (url != null && !url.equals(cache.getRootPart()))) {
            return null;
        }
        Map<String, String> parts = new LinkedHashMap<>();
        for (DefintionPartConfig part : cache.getPartList()) {
            parts.put(part.getUrl(), part.getContent());
        }
        return parts;
    }

    private void cache(T iface, D definition) {
        InterfaceConfig config = iface.getConfig();
        if (config.isSetDefinitionCache()) {
            config.unsetDefinitionCache();
        }
        DefinitionCacheConfig cache = config.addNewDefinitionCache();
        cache.setType(getDefinitionType());
        cache.setRootPart(definition.getUrl());
        definition.getParts().forEach((partUrl, content) -> {
            DefintionPartConfig part = cache.addNewPart();
            part.setUrl(partUrl);
            part.setType(getDefinitionType());
            part.setContent(content);
        });
    }
}

/*
 * REST service interface whose definition is parsed by a context picked from a definition type
 * string: Swagger 2, OpenAPI 3, or WADL for anything else. The type is worked out once at
 * construction from the first cached definition part and the config's WADL version. The context is
 * built lazily on the first getDefinitionContext call, from a generated "<name>.json" URL for
 * generated services or the configured definition URL otherwise. release drops the context so the
 * next request builds a new one, and an optional specification listener is refreshed only for
 * OpenAPI 3 services.
 */
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.DefinitionCacheConfig;
import com.eviware.soapui.config.DefintionPartConfig;
import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.config.RestServiceConfig;
import com.eviware.soapui.impl.rest.actions.support.specification.SpecificationListener;
import com.eviware.soapui.impl.support.definition.support.AbstractDefinitionContext;
import com.eviware.soapui.impl.swagger.OpenAPIv3DefinitionContext;
import com.eviware.soapui.impl.swagger.SwaggerDefinitionContext;
import com.eviware.soapui.impl.wadl.WadlDefinitionContext;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.resolver.ResolveContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestServiceEx extends AbstractRestService {

	private static final MessageSupport messages = MessageSupport.getMessages(RestServiceEx.class);
	private static final String JSON_EXTENSION = ".json";
	private static final Logger LOG = LoggerFactory.getLogger(RestServiceEx.class);

	/**
	 * Holds one of the two specification URIs or whatever the config's WADL version contains; any
	 * other value leads to a WADL context.
	 */
	private String definitionType;
	/**
	 * Null until the first getDefinitionContext call and again after release.
	 */
	private AbstractDefinitionContext definitionContext;
	private SpecificationListener specificationListener;

	public RestServiceEx(WsdlProject project, RestServiceConfig serviceConfig) {
		super(project, serviceConfig);
		definitionType = getDefinitionTypeFromConfig();
	}
	
	@Override
	public AbstractDefinitionContext getDefinitionContext() {
		if (definitionContext == null) {
			String definitionUrl = getDefinitionUrl();
			// Uses the type in effect at this moment; later type changes do not rebuild a context
			// that already exists.
			definitionContext = createDefinitionContext(definitionType, definitionUrl, this);
		}
		return definitionContext;
	}

	public String getDefinitionUrl() {
		return isGenerated() ? generateDefinitionUrl() : getDefinition();
	}

	private String generateDefinitionUrl() {
		// For a service named "Pets" this gives "Pets.json"; String.valueOf turns a null name into
		// "null.json".
		return new StringBuilder(String.valueOf(getName())).append(JSON_EXTENSION).toString();
	}

	private AbstractDefinitionContext createDefinitionContext(String type, String url, RestServiceEx iface) {
		// Matching is exact and case-sensitive, so null, blank or differently cased URIs all fall
		// through to WADL, which alone is not given this service.
		if (StringUtils.isNotBlank(type)) {
			if (type.equals("https://swagger.io/swagger2/specification")) {
				return new SwaggerDefinitionContext(url, iface);
			} else if (type.equals("https://swagger.io/openapiv3/specification")) {
				return new OpenAPIv3DefinitionContext(url, iface);
			}
		}

		// default is WADLDefinition
		return new WadlDefinitionContext(url);
	}

	@Override
	public void setDefinitionContext(AbstractDefinitionContext definitionContext) {
		// The old context is dereferenced first, so a context must already exist before this is
		// called.
		this.definitionContext.setUnloaded();
		this.definitionContext = definitionContext;
		this.definitionContext.setInterface(this);
	}

	public void setDefinitionType(String definitionType) {
		String oldDefinitionType = this.definitionType;
		this.definitionType = definitionType;
		// The type is stored in the config's WADL version field, which getDefinitionTypeFromConfig
		// reads back when the service is loaded again.
		this.getConfig().setWadlVersion(this.definitionType);
		if (definitionContext != null && !StringUtils.equals(oldDefinitionType, definitionType)) {
			definitionContext = getDefinitionContext();
		}
	}

	public String getDefinitionType() {
		return definitionType;
	}
	
	@Override
	protected boolean isCached() {
		// Counts as cached when the context says so; with no context, or an uncached one, the
		// superclass decides.
		boolean definitionContextCached = (definitionContext == null || !definitionContext.isCached())
				? super.isCached()
				: true;
		return definitionContextCached;
	}

	@Override
	public String getInterfaceType() {
		return "rest_ex";
	}

	@Override
	public String getDefinition() {
		return getConfig().getDefinitionUrl();
	}

	@Override
	public void setDefinition(String url, boolean updateCache) throws Exception {
		// Without a loaded context the new URL is dropped here; setDefinitionUrl is what changes
		// the stored config value.
		if (definitionContext != null) {
			definitionContext.setDefinition(url, updateCache);
		}
	}

	@Override
	public String getType() {
		return "rest_ex";
	}
	
	@Override
	public void setDefinitionUrl(String url) {
		String old = getDefinition();
		getConfig().setDefinitionUrl(url);
		// Listeners get the "definitionUrl" change with old and new values; the loaded context is
		// not touched.
		notifyPropertyChanged("definitionUrl", old, url);
	}
	
	@Override
	public void resolve(ResolveContext<?> context) {
		super.resolve(context);
		
		// Unlike createDefinitionContext this comparison ignores case; it adds a prompt for a
		// missing Swagger file with a json filter after the superclass resolution.
		if("https://swagger.io/swagger2/specification".equalsIgnoreCase(definitionType)) {
			String description = messages.get("RestServiceEx.Resolve.Missing.Swagger.File.Description");
			String selectFileTitle = messages.get("RestServiceEx.Resolve.Select.Swagger.File.Title");
			String filter = messages.get("RestServiceEx.Resolve.Select.Swagger.File.Filter");
			resolve(context, description, selectFileTitle, filter, "json");
		}
	}
	
	@Override
	public void release() {
		if (definitionContext != null) {
			definitionContext.release();
			// Cleared so a later getDefinitionContext builds a fresh context.
			definitionContext = null;
		}
		super.release();
	}
	
	@Override
	public String getTechnicalId() {
		return getName();
	}
	
	public void updateDefinitionView() {
		// Does nothing when no listener is set or the type is not OpenAPI 3.
		if (specificationListener == null) {
			return;
		}
		if (!"https://swagger.io/openapiv3/specification".equals(getDefinitionType())) {
			return;
		}
		specificationListener.updateView();
	}
	
	public void setSpecificationListener(SpecificationListener specificationListener) {
		this.specificationListener = specificationListener;
	}

	private DefintionPartConfig getDefinitionConfigFromContext() {
		InterfaceConfig config = this.getConfig();
		DefinitionCacheConfig definitionCache = config != null ? config.getDefinitionCache() : null;
		// Only the first cached part is read; returns null when config, cache or parts are absent.
		if( definitionCache != null && definitionCache.sizeOfPartArray() > 0) {
			return definitionCache.getPartArray(0);
		}
		return null;
	}

	private String getDefinitionTypeFromConfig() {
		DefintionPartConfig definition = getDefinitionConfigFromContext();
		String type = definition != null ? definition.getType() : null;
		RestServiceConfig config = getConfig();
		String wadlVersion = config != null ? config.getWadlVersion() : null;
		// Equal values, including both null, compare as 0, so the warning is logged only when the
		// part type and the WADL version differ.
		if(StringUtils.compare(type, wadlVersion) != 0) {
			LOG.warn("API Type and WADL Version mismatch: type={}, wadlVersion={}", type, wadlVersion);
		}
		// An OpenAPI 3 part type wins; otherwise the WADL version is used, so a Swagger 2 part
		// with a null WADL version yields null and therefore a WADL context.
		return "https://swagger.io/openapiv3/specification".equals(type) ? type : wadlVersion;
	}
	
}

package com.eviware.soapui.support.resolver;

/**
 * The state of resolving the files and references a loaded project names.
 */
public class ResolveContext<T> {
}

/*
 * Keeps a transport's request filters in a copy-on-write list. A send can iterate the filters
 * while other threads add or remove them, and that iteration sees the list as it was when it
 * started.
 */
package com.eviware.soapui.impl.wsdl.submit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A transport with its request filters, in the order they run before a send.
 */
public abstract class AbstractRequestTransport implements RequestTransport {
    protected final List<RequestFilter> filters = new CopyOnWriteArrayList<>();

    @Override
    public void addRequestFilter(RequestFilter filter) {
        // Duplicates are not checked, so adding the same filter twice makes it run twice.
        filters.add(filter);
    }

    @Override
    public void removeRequestFilter(RequestFilter filter) {
        filters.remove(filter);
    }

    @Override
    public void insertRequestFilter(RequestFilter filter, RequestFilter refFilter) {
        // indexOf finds the first occurrence and gives -1 when refFilter is absent. With [A, B],
        // inserting X before B gives [A, X, B], and inserting it before an absent C gives [A, B,
        // X].
        int index = filters.indexOf(refFilter);
        filters.add(index < 0 ? filters.size() : index, filter);
    }
}

/*
 * Static factory that wraps an imported service in a new RestRefactoringService; the class itself
 * cannot be instantiated.
 */
package com.eviware.soapui.impl.rest.refactoring.definition.model.project;

import com.eviware.soapui.impl.rest.AbstractRestService;

public final class RestRefactoringHelper {

    private RestRefactoringHelper() {
    }

    public static RestRefactoringService loadRestRefactorServer(AbstractRestService newService) {
        return new RestRefactoringService(newService);
    }
}

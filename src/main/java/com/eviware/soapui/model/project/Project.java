package com.eviware.soapui.model.project;

import com.eviware.soapui.model.ModelItem;

public interface Project extends ModelItem {
}

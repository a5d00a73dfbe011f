package com.eviware.soapui.ui.readydialog.support;

public enum EditorType {
    Unspecified,
    ApiRequest,
    TestStep
}

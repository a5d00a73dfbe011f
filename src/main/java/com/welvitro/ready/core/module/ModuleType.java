/*
 * The two kinds of module; ReadyApiMonitorPanel takes one in its constructor.
 */
package com.welvitro.ready.core.module;

public enum ModuleType {
    SOAPUI_NG,
    LOADUI_NG
}

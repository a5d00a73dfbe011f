/*
 * Declares a panel that hosts inspectors beside a content component: inspectors are added at once
 * or lazily, removed, found by id or title, made current, activated and shown or hidden, the
 * divider and resize weight are set, and release ends its use.
 */
package com.eviware.soapui.support.components;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;

/**
 * The type parameter lets callers keep the concrete inspector type for the result.
 */
public interface JInspectorPanel {
    <T extends Inspector> T addInspector(T inspector);

    <T extends Inspector> T addLazyInspector(T inspector);

    void removeInspector(Inspector inspector);

    List<Inspector> getInspectors();

    Inspector getInspector(String inspectorId);

    Inspector getInspectorByTitle(String title);

    Inspector getCurrentInspector();

    void setCurrentInspector(String name);

    void activate(Inspector inspector);

    void deactivate();

    void setInspectorVisible(Inspector inspector, boolean visible);

    JComponent getComponent();

    void setContentComponent(JComponent component);

    Component getContentComponent();

    void setDefaultDividerLocation(float location);

    void setDividerLocation(int location);

    int getDividerLocation();

    void setResetDividerLocation();

    void setResizeWeight(double weight);

    void release();
}

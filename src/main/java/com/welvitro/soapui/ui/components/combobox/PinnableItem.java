/*
 * Holds the text and three flags of one combo box entry: selected, pinned and hovered. Each setter
 * compares the new value with the stored one, stores it, then notifies only that flag's listeners,
 * passing the item itself so that one listener can serve many items. The listener sets are
 * copy-on-write. A listener may therefore add or remove listeners during a notification without
 * disturbing the loop in progress, and adding the same listener twice registers it once. The three
 * flags are independent, so an item can be hovered, pinned and selected at once.
 */
package com.welvitro.soapui.ui.components.combobox;

import com.welvitro.soapui.ui.components.HoverListener;
import com.welvitro.soapui.ui.components.Hoverable;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Model of one entry in a pinnable combo box. Each state change is reported to the matching
 * listeners only when the value actually changes.
 */
public class PinnableItem implements Selectable, Pinnable, Hoverable {
    private final String text;
    private boolean selected;
    private boolean pinned;
    private boolean hovered;
    private final Set<SelectListener> selectListeners = new CopyOnWriteArraySet<>();
    private final Set<PinListener> pinListeners = new CopyOnWriteArraySet<>();
    private final Set<HoverListener> hoverListeners = new CopyOnWriteArraySet<>();

    public PinnableItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        if (selected != isSelected) {
            // The value is stored before any listener runs, so a listener that calls isSelected()
            // sees the new state; the same order holds in setPinned and setHovered.
            selected = isSelected;
            selectListeners.forEach(listener -> listener.selectStatusChanged(this));
        }
    }

    @Override
    public boolean isPinned() {
        return pinned;
    }

    @Override
    public void setPinned(boolean isPinned) {
        if (pinned != isPinned) {
            pinned = isPinned;
            pinListeners.forEach(listener -> listener.pinStatusChanged(this));
        }
    }

    @Override
    public boolean isHovered() {
        return hovered;
    }

    @Override
    public void setHovered(boolean isHovered) {
        if (hovered != isHovered) {
            hovered = isHovered;
            hoverListeners.forEach(listener -> listener.hoverStatusChanged(this));
        }
    }

    /**
     * Listeners are compared with equals, so a second add of an equal listener is ignored and one
     * remove drops it.
     */
    public void addSelectListener(SelectListener listener) {
        selectListeners.add(listener);
    }

    public void removeSelectListener(SelectListener listener) {
        selectListeners.remove(listener);
    }

    public void addPinListener(PinListener listener) {
        pinListeners.add(listener);
    }

    public void removePinListener(PinListener listener) {
        pinListeners.remove(listener);
    }

    public void addHoverListener(HoverListener listener) {
        hoverListeners.add(listener);
    }

    public void removeHoverListener(HoverListener listener) {
        hoverListeners.remove(listener);
    }

    @Override
    public String toString() {
        // The text is what StyledComboBoxUIRenderer shows, because it labels each cell with
        // value.toString().
        return text;
    }
}

/*
 * Holds a fixed pair of line numbers; the constructor does not check that the start comes before
 * the end.
 */
package com.eviware.soapui.support;

/**
 * The lines a node of a JSON or YAML document spans, counted from 1.
 */
public class NodeRange {
    public final int startLine;
    public final int endLine;

    public NodeRange(int startLine, int endLine) {
        this.startLine = startLine;
        this.endLine = endLine;
    }
}

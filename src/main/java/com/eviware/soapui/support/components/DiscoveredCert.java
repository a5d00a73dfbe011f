/*
 * Mutable holder of a display name and a file path; the no-argument constructor and the setters
 * let it be filled field by field, leaving both fields null until they are set.
 */
package com.eviware.soapui.support.components;

/**
 * A server certificate saved to a file after a call did not trust it, with the name it is listed
 * under.
 */
public class DiscoveredCert {
    private String displayName;
    /**
     * Nothing here checks that the path names an existing file.
     */
    private String filePath;

    public DiscoveredCert() {
    }

    public DiscoveredCert(String displayName, String filePath) {
        this.displayName = displayName;
        this.filePath = filePath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}

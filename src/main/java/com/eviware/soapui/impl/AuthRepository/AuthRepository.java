/*
 * Looks up, creates, deletes and renames profiles, finds the items that use one, and builds an
 * item's list of choices; listeners hear of each change. Internal gives the owning project and the
 * name check.
 */
package com.eviware.soapui.impl.AuthRepository;

import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;

import java.util.List;

/**
 * The authorization profiles of a project, by unique name.
 */
public interface AuthRepository {

    /**
     * The implementation returns a read-only view, in repository order.
     */
    List<AuthEntries.BaseAuthEntry> getEntryList();

    /**
     * Null when no profile has that name.
     */
    AuthEntries.BaseAuthEntry getEntry(String name);

    AuthEntries.BaseAuthEntry createEntry(AuthEntryTypeConfig.Enum type, String name);

    /**
     * Items that used the profile get No Authorization.
     */
    void deleteEntry(String name);

    /**
     * Items that used the profile follow the new name.
     */
    void renameEntry(String oldName, String newName);

    /**
     * Returns the items whose current profile is exactly that name.
     */
    List<AuthProfileHolder> getAuthProfileHolderListByEntryName(String name);

    /**
     * The names the item may choose: with markers, No Authorization, the inherit choices that apply
     * and a separator come first; then the profiles the item supports.
     */
    List<String> getProfileNamesForModelItem(ModelItem modelItem, boolean withMarkers);

    void addListener(AuthRepositoryListener listener);

    void removeListener(AuthRepositoryListener listener);

    /**
     * Further methods the implementation offers beyond the public ones.
     */
    interface Internal {
        WsdlProject getProject();

        /**
         * A name is valid when it is not blank and no profile has it; with showError the reason
         * is shown.
         */
        boolean isValidProfileName(String name, boolean showError);
    }
}

/*
 * Backs an XML authentication-repository element with typed accessors for eight repeating child
 * element kinds, each identified by one entry of a shared qualified-name table. Every kind gets
 * the same set of operations: a live list view, a whole-array read and write, an indexed read and
 * write, a size count, and positional insert, append and remove. Each operation goes through the
 * XmlBeans store behind this object, keyed by the child element's qualified name. Indices count
 * only elements of one name, so entries of different kinds never shift one another. Most
 * operations lock the object's monitor and check that it is still attached before touching the
 * store.
 */
package com.eviware.soapui.config.impl;

import com.eviware.soapui.config.AuthRepositoryConfig;
import com.eviware.soapui.config.AwsSignatureAuthEntryConfig;
import com.eviware.soapui.config.BasicAuthEntryConfig;
import com.eviware.soapui.config.DigestAuthEntryConfig;
import com.eviware.soapui.config.KerberosAuthEntryConfig;
import com.eviware.soapui.config.NTLMAuthEntryConfig;
import com.eviware.soapui.config.OAuth10AuthEntryConfig;
import com.eviware.soapui.config.OAuth20AuthEntryConfig;
import com.eviware.soapui.config.OAuth20AzureAuthEntryConfig;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.JavaListXmlObject;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * XmlBeans binding implementation of the repository element; all state lives in the underlying XML
 * store reached through get_store(), so this class keeps no fields of its own beyond the static
 * name table.
 */
public class AuthRepositoryConfigImpl extends XmlComplexContentImpl implements AuthRepositoryConfig {
    private static final long serialVersionUID = 1L;

    /**
     * The schema type is handed straight to the XmlBeans base class, which uses it to type this
     * node; the class adds nothing to construction.
     */
    public AuthRepositoryConfigImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Positions in this table pair each child element name with one accessor group below: 0 basic,
     * 1 digest, 2 NTLM, 3 Kerberos, 4 OAuth 2.0, 5 OAuth 2.0 Azure, 6 OAuth 1.0, 7 AWS signature.
     * Reordering or inserting entries would silently point existing accessors at different
     * elements, so new names belong at the end, with matching index changes in their methods.
     */
    private static final QName[] PROPERTY_QNAME = {
            new QName("http://eviware.com/soapui/config", "basicAuthEntry"),
            new QName("http://eviware.com/soapui/config", "digestAuthEntry"),
            new QName("http://eviware.com/soapui/config", "ntlmAuthEntry"),
            new QName("http://eviware.com/soapui/config", "kerberosAuthEntry"),
            new QName("http://eviware.com/soapui/config", "oAuth20AuthEntry"),
            new QName("http://eviware.com/soapui/config", "oAuth20AzureAuthEntry"),
            new QName("http://eviware.com/soapui/config", "oAuth10AuthEntry"),
            new QName("http://eviware.com/soapui/config", "awsSignatureAuthEntry")
    };

    /**
     * Builds a list view over the basic entries rather than copying them out, so later reads see
     * the current XML and list changes are written back into it.
     */
    public List<BasicAuthEntryConfig> getBasicAuthEntryList() {
        synchronized (monitor()) {
            check_orphaned();
            // The five method references give the list its element read, element write, insert,
            // remove and size operations; for example, list.add(0, x) reaches
            // insertNewBasicAuthEntry(0) and list.size() reaches sizeOfBasicAuthEntryArray().
            return new JavaListXmlObject<>(this::getBasicAuthEntryArray, this::setBasicAuthEntryArray,
                    this::insertNewBasicAuthEntry, this::removeBasicAuthEntry, this::sizeOfBasicAuthEntryArray);
        }
    }

    /**
     * Collects every basicAuthEntry child in document order; the zero-length array argument only
     * supplies the runtime element type, and the result is empty when no such child exists.
     */
    public BasicAuthEntryConfig[] getBasicAuthEntryArray() {
        return getXmlObjectArray(PROPERTY_QNAME[0], new BasicAuthEntryConfig[0]);
    }

    /**
     * Looks up the i-th basicAuthEntry, counting only elements with that name, so digest or NTLM
     * siblings placed between them do not change the index.
     */
    public BasicAuthEntryConfig getBasicAuthEntryArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            BasicAuthEntryConfig target = null;
            // find_element_user yields null when fewer than i+1 matching elements exist, for
            // example i = 3 when only three entries are present.
            target = (BasicAuthEntryConfig) get_store().find_element_user(PROPERTY_QNAME[0], i);
            // The null result is turned into an IndexOutOfBoundsException so callers never receive
            // a null entry from an indexed read.
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    /**
     * Counts only elements with the basic-entry name; with two basic and five digest entries this
     * returns 2.
     */
    public int sizeOfBasicAuthEntryArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(PROPERTY_QNAME[0]);
        }
    }

    /**
     * Replaces the whole set of basicAuthEntry children with the given array through the
     * base-class helper; other entry kinds are left in place.
     */
    public void setBasicAuthEntryArray(BasicAuthEntryConfig[] basicAuthEntryArray) {
        check_orphaned();
        arraySetterHelper(basicAuthEntryArray, PROPERTY_QNAME[0]);
    }

    /**
     * Writes the given entry into position i of the basic entries through the base-class setter
     * helper; i must refer to an existing element of that name.
     */
    public void setBasicAuthEntryArray(int i, BasicAuthEntryConfig basicAuthEntry) {
        generatedSetterHelperImpl(basicAuthEntry, PROPERTY_QNAME[0], i, (short) 2);
    }

    /**
     * Creates an empty entry before the current i-th basic entry, so with entries at 0, 1 and 2,
     * inserting at 1 leaves the old 1 and 2 at positions 2 and 3. The new element is returned for
     * the caller to fill in.
     */
    public BasicAuthEntryConfig insertNewBasicAuthEntry(int i) {
        synchronized (monitor()) {
            check_orphaned();
            BasicAuthEntryConfig target = null;
            target = (BasicAuthEntryConfig) get_store().insert_element_user(PROPERTY_QNAME[0], i);
            return target;
        }
    }

    /**
     * Appends a new empty basic entry after the existing ones and returns it; with three entries
     * already present it becomes index 3.
     */
    public BasicAuthEntryConfig addNewBasicAuthEntry() {
        synchronized (monitor()) {
            check_orphaned();
            BasicAuthEntryConfig target = null;
            target = (BasicAuthEntryConfig) get_store().add_element_user(PROPERTY_QNAME[0]);
            return target;
        }
    }

    /**
     * Deletes the i-th basic entry; later entries of the same name move down by one, so removing
     * several by ascending index skips elements unless the index is adjusted.
     */
    public void removeBasicAuthEntry(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(PROPERTY_QNAME[0], i);
        }
    }

    /**
     * Digest entries follow the same pattern as the basic ones, all keyed by table position 1; the
     * list view delegates to the five digest accessors below.
     */
    public List<DigestAuthEntryConfig> getDigestAuthEntryList() {
        synchronized (monitor()) {
            check_orphaned();
            return new JavaListXmlObject<>(this::getDigestAuthEntryArray, this::setDigestAuthEntryArray,
                    this::insertNewDigestAuthEntry, this::removeDigestAuthEntry, this::sizeOfDigestAuthEntryArray);
        }
    }

    /**
     * Returns all digest entries in document order, or an empty array when there are none.
     */
    public DigestAuthEntryConfig[] getDigestAuthEntryArray() {
        return getXmlObjectArray(PROPERTY_QNAME[1], new DigestAuthEntryConfig[0]);
    }

    public DigestAuthEntryConfig getDigestAuthEntryArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            DigestAuthEntryConfig target = null;
            // The lookup is restricted to the digest name, so index 0 is the first digest entry
            // even if basic entries come earlier in the document.
            target = (DigestAuthEntryConfig) get_store().find_element_user(PROPERTY_QNAME[1], i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    public int sizeOfDigestAuthEntryArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(PROPERTY_QNAME[1]);
        }
    }

    /**
     * Replaces only the digest children; passing an empty array leaves the repository with no
     * digest entries.
     */
    public void setDigestAuthEntryArray(DigestAuthEntryConfig[] digestAuthEntryArray) {
        check_orphaned();
        arraySetterHelper(digestAuthEntryArray, PROPERTY_QNAME[1]);
    }

    public void setDigestAuthEntryArray(int i, DigestAuthEntryConfig digestAuthEntry) {
        generatedSetterHelperImpl(digestAuthEntry, PROPERTY_QNAME[1], i, (short) 2);
    }

    /**
     * Positional insert for digest entries, indexed among digest elements only.
     */
    public DigestAuthEntryConfig insertNewDigestAuthEntry(int i) {
        synchronized (monitor()) {
            check_orphaned();
            DigestAuthEntryConfig target = null;
            target = (DigestAuthEntryConfig) get_store().insert_element_user(PROPERTY_QNAME[1], i);
            return target;
        }
    }

    public DigestAuthEntryConfig addNewDigestAuthEntry() {
        synchronized (monitor()) {
            check_orphaned();
            DigestAuthEntryConfig target = null;
            target = (DigestAuthEntryConfig) get_store().add_element_user(PROPERTY_QNAME[1]);
            return target;
        }
    }

    /**
     * Removing a digest entry shifts later digest entries down by one and leaves other kinds
     * untouched.
     */
    public void removeDigestAuthEntry(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(PROPERTY_QNAME[1], i);
        }
    }

    /**
     * NTLM entries use table position 2; the view reads and writes through the NTLM accessors, so
     * it reflects the store at each call.
     */
    public List<NTLMAuthEntryConfig> getNtlmAuthEntryList() {
        synchronized (monitor()) {
            check_orphaned();
            return new JavaListXmlObject<>(this::getNtlmAuthEntryArray, this::setNtlmAuthEntryArray,
                    this::insertNewNtlmAuthEntry, this::removeNtlmAuthEntry, this::sizeOfNtlmAuthEntryArray);
        }
    }

    /**
     * The result of the base-class collector is cast to the NTLM array type, matching the
     * zero-length array passed in for the element type.
     */
    public NTLMAuthEntryConfig[] getNtlmAuthEntryArray() {
        return (NTLMAuthEntryConfig[]) getXmlObjectArray(PROPERTY_QNAME[2], new NTLMAuthEntryConfig[0]);
    }

    public NTLMAuthEntryConfig getNtlmAuthEntryArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            NTLMAuthEntryConfig target = null;
            target = (NTLMAuthEntryConfig) get_store().find_element_user(PROPERTY_QNAME[2], i);
            // An index at or past the NTLM count ends here with an IndexOutOfBoundsException.
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    public int sizeOfNtlmAuthEntryArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(PROPERTY_QNAME[2]);
        }
    }

    /**
     * Whole-array replacement of the NTLM children under position 2.
     */
    public void setNtlmAuthEntryArray(NTLMAuthEntryConfig[] ntlmAuthEntryArray) {
        check_orphaned();
        arraySetterHelper(ntlmAuthEntryArray, PROPERTY_QNAME[2]);
    }

    public void setNtlmAuthEntryArray(int i, NTLMAuthEntryConfig ntlmAuthEntry) {
        generatedSetterHelperImpl(ntlmAuthEntry, PROPERTY_QNAME[2], i, (short) 2);
    }

    public NTLMAuthEntryConfig insertNewNtlmAuthEntry(int i) {
        synchronized (monitor()) {
            check_orphaned();
            NTLMAuthEntryConfig target = null;
            target = (NTLMAuthEntryConfig) get_store().insert_element_user(PROPERTY_QNAME[2], i);
            return target;
        }
    }

    /**
     * New NTLM entries are appended after the existing NTLM elements.
     */
    public NTLMAuthEntryConfig addNewNtlmAuthEntry() {
        synchronized (monitor()) {
            check_orphaned();
            NTLMAuthEntryConfig target = null;
            target = (NTLMAuthEntryConfig) get_store().add_element_user(PROPERTY_QNAME[2]);
            return target;
        }
    }

    public void removeNtlmAuthEntry(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(PROPERTY_QNAME[2], i);
        }
    }

    /**
     * Kerberos entries use table position 3 with the same list-view wiring.
     */
    public List<KerberosAuthEntryConfig> getKerberosAuthEntryList() {
        synchronized (monitor()) {
            check_orphaned();
            return new JavaListXmlObject<>(this::getKerberosAuthEntryArray, this::setKerberosAuthEntryArray,
                    this::insertNewKerberosAuthEntry, this::removeKerberosAuthEntry, this::sizeOfKerberosAuthEntryArray);
        }
    }

    public KerberosAuthEntryConfig[] getKerberosAuthEntryArray() {
        return (KerberosAuthEntryConfig[]) getXmlObjectArray(PROPERTY_QNAME[3], new KerberosAuthEntryConfig[0]);
    }

    public KerberosAuthEntryConfig getKerberosAuthEntryArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            KerberosAuthEntryConfig target = null;
            // Indexed Kerberos lookup; a null from the store means the index is out of range.
            target = (KerberosAuthEntryConfig) get_store().find_element_user(PROPERTY_QNAME[3], i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    public int sizeOfKerberosAuthEntryArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(PROPERTY_QNAME[3]);
        }
    }

    /**
     * Replaces all Kerberos children with the given array.
     */
    public void setKerberosAuthEntryArray(KerberosAuthEntryConfig[] kerberosAuthEntryArray) {
        check_orphaned();
        arraySetterHelper(kerberosAuthEntryArray, PROPERTY_QNAME[3]);
    }

    public void setKerberosAuthEntryArray(int i, KerberosAuthEntryConfig kerberosAuthEntry) {
        generatedSetterHelperImpl(kerberosAuthEntry, PROPERTY_QNAME[3], i, (short) 2);
    }

    /**
     * Inserts an empty Kerberos entry at position i and returns it for filling in.
     */
    public KerberosAuthEntryConfig insertNewKerberosAuthEntry(int i) {
        synchronized (monitor()) {
            check_orphaned();
            KerberosAuthEntryConfig target = null;
            target = (KerberosAuthEntryConfig) get_store().insert_element_user(PROPERTY_QNAME[3], i);
            return target;
        }
    }

    public KerberosAuthEntryConfig addNewKerberosAuthEntry() {
        synchronized (monitor()) {
            check_orphaned();
            KerberosAuthEntryConfig target = null;
            target = (KerberosAuthEntryConfig) get_store().add_element_user(PROPERTY_QNAME[3]);
            return target;
        }
    }

    /**
     * Removal by index within the Kerberos entries only.
     */
    public void removeKerberosAuthEntry(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(PROPERTY_QNAME[3], i);
        }
    }

    /**
     * OAuth 2.0 entries use table position 4; list operations delegate to the accessors that
     * follow.
     */
    public List<OAuth20AuthEntryConfig> getOAuth20AuthEntryList() {
        synchronized (monitor()) {
            check_orphaned();
            return new JavaListXmlObject<>(this::getOAuth20AuthEntryArray, this::setOAuth20AuthEntryArray,
                    this::insertNewOAuth20AuthEntry, this::removeOAuth20AuthEntry, this::sizeOfOAuth20AuthEntryArray);
        }
    }

    public OAuth20AuthEntryConfig[] getOAuth20AuthEntryArray() {
        return (OAuth20AuthEntryConfig[]) getXmlObjectArray(PROPERTY_QNAME[4], new OAuth20AuthEntryConfig[0]);
    }

    public OAuth20AuthEntryConfig getOAuth20AuthEntryArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            OAuth20AuthEntryConfig target = null;
            // Counts only oAuth20AuthEntry elements when resolving i, so Azure OAuth 2.0 entries
            // under position 5 are never returned here.
            target = (OAuth20AuthEntryConfig) get_store().find_element_user(PROPERTY_QNAME[4], i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    public int sizeOfOAuth20AuthEntryArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(PROPERTY_QNAME[4]);
        }
    }

    /**
     * Swaps the full set of OAuth 2.0 children for the given array.
     */
    public void setOAuth20AuthEntryArray(OAuth20AuthEntryConfig[] oAuth20AuthEntryArray) {
        check_orphaned();
        arraySetterHelper(oAuth20AuthEntryArray, PROPERTY_QNAME[4]);
    }

    public void setOAuth20AuthEntryArray(int i, OAuth20AuthEntryConfig oAuth20AuthEntry) {
        generatedSetterHelperImpl(oAuth20AuthEntry, PROPERTY_QNAME[4], i, (short) 2);
    }

    public OAuth20AuthEntryConfig insertNewOAuth20AuthEntry(int i) {
        synchronized (monitor()) {
            check_orphaned();
            OAuth20AuthEntryConfig target = null;
            target = (OAuth20AuthEntryConfig) get_store().insert_element_user(PROPERTY_QNAME[4], i);
            return target;
        }
    }

    /**
     * Appends a new OAuth 2.0 entry and returns it; the caller fills in its content.
     */
    public OAuth20AuthEntryConfig addNewOAuth20AuthEntry() {
        synchronized (monitor()) {
            check_orphaned();
            OAuth20AuthEntryConfig target = null;
            target = (OAuth20AuthEntryConfig) get_store().add_element_user(PROPERTY_QNAME[4]);
            return target;
        }
    }

    /**
     * Later OAuth 2.0 entries move down one place after this removal.
     */
    public void removeOAuth20AuthEntry(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(PROPERTY_QNAME[4], i);
        }
    }

    /**
     * Azure OAuth 2.0 entries use table position 5, kept apart from plain OAuth 2.0 entries by
     * their distinct element name.
     */
    public List<OAuth20AzureAuthEntryConfig> getOAuth20AzureAuthEntryList() {
        synchronized (monitor()) {
            check_orphaned();
            return new JavaListXmlObject<>(this::getOAuth20AzureAuthEntryArray, this::setOAuth20AzureAuthEntryArray,
                    this::insertNewOAuth20AzureAuthEntry, this::removeOAuth20AzureAuthEntry,
                    this::sizeOfOAuth20AzureAuthEntryArray);
        }
    }

    /**
     * Returns every Azure OAuth 2.0 entry in document order, empty when none exist.
     */
    public OAuth20AzureAuthEntryConfig[] getOAuth20AzureAuthEntryArray() {
        return (OAuth20AzureAuthEntryConfig[]) getXmlObjectArray(PROPERTY_QNAME[5], new OAuth20AzureAuthEntryConfig[0]);
    }

    public OAuth20AzureAuthEntryConfig getOAuth20AzureAuthEntryArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            OAuth20AzureAuthEntryConfig target = null;
            target = (OAuth20AzureAuthEntryConfig) get_store().find_element_user(PROPERTY_QNAME[5], i);
            // Out-of-range Azure indices end in an IndexOutOfBoundsException rather than a null
            // result.
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    public int sizeOfOAuth20AzureAuthEntryArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(PROPERTY_QNAME[5]);
        }
    }

    /**
     * Replaces only the Azure OAuth 2.0 children.
     */
    public void setOAuth20AzureAuthEntryArray(OAuth20AzureAuthEntryConfig[] oAuth20AzureAuthEntryArray) {
        check_orphaned();
        arraySetterHelper(oAuth20AzureAuthEntryArray, PROPERTY_QNAME[5]);
    }

    public void setOAuth20AzureAuthEntryArray(int i, OAuth20AzureAuthEntryConfig oAuth20AzureAuthEntry) {
        generatedSetterHelperImpl(oAuth20AzureAuthEntry, PROPERTY_QNAME[5], i, (short) 2);
    }

    /**
     * Insert position i counts Azure entries alone; inserting at the current count behaves like an
     * append.
     */
    public OAuth20AzureAuthEntryConfig insertNewOAuth20AzureAuthEntry(int i) {
        synchronized (monitor()) {
            check_orphaned();
            OAuth20AzureAuthEntryConfig target = null;
            target = (OAuth20AzureAuthEntryConfig) get_store().insert_element_user(PROPERTY_QNAME[5], i);
            return target;
        }
    }

    public OAuth20AzureAuthEntryConfig addNewOAuth20AzureAuthEntry() {
        synchronized (monitor()) {
            check_orphaned();
            OAuth20AzureAuthEntryConfig target = null;
            target = (OAuth20AzureAuthEntryConfig) get_store().add_element_user(PROPERTY_QNAME[5]);
            return target;
        }
    }

    public void removeOAuth20AzureAuthEntry(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(PROPERTY_QNAME[5], i);
        }
    }

    /**
     * OAuth 1.0 entries use table position 6; the list view is wired to the OAuth 1.0 accessors.
     */
    public List<OAuth10AuthEntryConfig> getOAuth10AuthEntryList() {
        synchronized (monitor()) {
            check_orphaned();
            return new JavaListXmlObject<>(this::getOAuth10AuthEntryArray, this::setOAuth10AuthEntryArray,
                    this::insertNewOAuth10AuthEntry, this::removeOAuth10AuthEntry, this::sizeOfOAuth10AuthEntryArray);
        }
    }

    public OAuth10AuthEntryConfig[] getOAuth10AuthEntryArray() {
        return (OAuth10AuthEntryConfig[]) getXmlObjectArray(PROPERTY_QNAME[6], new OAuth10AuthEntryConfig[0]);
    }

    public OAuth10AuthEntryConfig getOAuth10AuthEntryArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            OAuth10AuthEntryConfig target = null;
            // Indexed OAuth 1.0 lookup among elements with that name.
            target = (OAuth10AuthEntryConfig) get_store().find_element_user(PROPERTY_QNAME[6], i);
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    public int sizeOfOAuth10AuthEntryArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(PROPERTY_QNAME[6]);
        }
    }

    /**
     * Replaces the OAuth 1.0 children with the given array.
     */
    public void setOAuth10AuthEntryArray(OAuth10AuthEntryConfig[] oAuth10AuthEntryArray) {
        check_orphaned();
        arraySetterHelper(oAuth10AuthEntryArray, PROPERTY_QNAME[6]);
    }

    public void setOAuth10AuthEntryArray(int i, OAuth10AuthEntryConfig oAuth10AuthEntry) {
        generatedSetterHelperImpl(oAuth10AuthEntry, PROPERTY_QNAME[6], i, (short) 2);
    }

    public OAuth10AuthEntryConfig insertNewOAuth10AuthEntry(int i) {
        synchronized (monitor()) {
            check_orphaned();
            OAuth10AuthEntryConfig target = null;
            target = (OAuth10AuthEntryConfig) get_store().insert_element_user(PROPERTY_QNAME[6], i);
            return target;
        }
    }

    /**
     * Appends an empty OAuth 1.0 entry and returns it.
     */
    public OAuth10AuthEntryConfig addNewOAuth10AuthEntry() {
        synchronized (monitor()) {
            check_orphaned();
            OAuth10AuthEntryConfig target = null;
            target = (OAuth10AuthEntryConfig) get_store().add_element_user(PROPERTY_QNAME[6]);
            return target;
        }
    }

    public void removeOAuth10AuthEntry(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(PROPERTY_QNAME[6], i);
        }
    }

    /**
     * AWS signature entries use table position 7, the last in the table; the list view delegates
     * to the accessors below.
     */
    public List<AwsSignatureAuthEntryConfig> getAwsSignatureAuthEntryList() {
        synchronized (monitor()) {
            check_orphaned();
            return new JavaListXmlObject<>(this::getAwsSignatureAuthEntryArray, this::setAwsSignatureAuthEntryArray,
                    this::insertNewAwsSignatureAuthEntry, this::removeAwsSignatureAuthEntry,
                    this::sizeOfAwsSignatureAuthEntryArray);
        }
    }

    /**
     * Returns all AWS signature entries in document order, or an empty array.
     */
    public AwsSignatureAuthEntryConfig[] getAwsSignatureAuthEntryArray() {
        return (AwsSignatureAuthEntryConfig[]) getXmlObjectArray(PROPERTY_QNAME[7], new AwsSignatureAuthEntryConfig[0]);
    }

    public AwsSignatureAuthEntryConfig getAwsSignatureAuthEntryArray(int i) {
        synchronized (monitor()) {
            check_orphaned();
            AwsSignatureAuthEntryConfig target = null;
            target = (AwsSignatureAuthEntryConfig) get_store().find_element_user(PROPERTY_QNAME[7], i);
            // A missing element at index i is reported as an IndexOutOfBoundsException.
            if (target == null) {
                throw new IndexOutOfBoundsException();
            }
            return target;
        }
    }

    /**
     * Counts only AWS signature entries; with no such children this returns 0 and every indexed
     * read throws.
     */
    public int sizeOfAwsSignatureAuthEntryArray() {
        synchronized (monitor()) {
            check_orphaned();
            return get_store().count_elements(PROPERTY_QNAME[7]);
        }
    }

    /**
     * Replaces all AWS signature children with the given array.
     */
    public void setAwsSignatureAuthEntryArray(AwsSignatureAuthEntryConfig[] awsSignatureAuthEntryArray) {
        check_orphaned();
        arraySetterHelper(awsSignatureAuthEntryArray, PROPERTY_QNAME[7]);
    }

    public void setAwsSignatureAuthEntryArray(int i, AwsSignatureAuthEntryConfig awsSignatureAuthEntry) {
        generatedSetterHelperImpl(awsSignatureAuthEntry, PROPERTY_QNAME[7], i, (short) 2);
    }

    /**
     * Inserts an empty AWS signature entry before the current i-th one, shifting later ones up by
     * one.
     */
    public AwsSignatureAuthEntryConfig insertNewAwsSignatureAuthEntry(int i) {
        synchronized (monitor()) {
            check_orphaned();
            AwsSignatureAuthEntryConfig target = null;
            target = (AwsSignatureAuthEntryConfig) get_store().insert_element_user(PROPERTY_QNAME[7], i);
            return target;
        }
    }

    public AwsSignatureAuthEntryConfig addNewAwsSignatureAuthEntry() {
        synchronized (monitor()) {
            check_orphaned();
            AwsSignatureAuthEntryConfig target = null;
            target = (AwsSignatureAuthEntryConfig) get_store().add_element_user(PROPERTY_QNAME[7]);
            return target;
        }
    }

    /**
     * Removes the i-th AWS signature entry; later entries of this kind move down by one.
     */
    public void removeAwsSignatureAuthEntry(int i) {
        synchronized (monitor()) {
            check_orphaned();
            get_store().remove_element(PROPERTY_QNAME[7], i);
        }
    }
}

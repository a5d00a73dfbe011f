/*
 * Describes an XML element that stores credentials through Apache XmlBeans, with a separate
 * repeated child sequence for each of eight authentication kinds. Each kind gets the same set of
 * accessors: a list view, an array form, get and set by position, a size count, insert at a
 * position, append, and remove by position. New entries come from the container: call insertNew or
 * addNew, then fill in the object returned. The static Factory binds the interface to the compiled
 * schema type system and is where instances are parsed or created.
 */
package com.eviware.soapui.config;

import java.util.List;

import org.apache.xmlbeans.impl.schema.DocumentFactory;

public interface AuthRepositoryConfig extends org.apache.xmlbeans.XmlObject
{
    /**
     * Factory must stay declared before type: interface fields initialize in textual order and
     * type is computed from Factory, so swapping them would run getType on a null Factory.
     */
    public static final DocumentFactory<AuthRepositoryConfig> Factory = new DocumentFactory( org.apache.xmlbeans.metadata.system.soapui.TypeSystemHolder.typeSystem, "authrepository7e7etype" );
    /**
     * Resolved once when the interface initializes, this is the schema type compiled for this
     * element, taken from Factory.
     */
    public static final org.apache.xmlbeans.SchemaType type = Factory.getType();

    /**
     * The index-based Basic methods below all address this one ordered sequence, so an index read
     * from sizeOfBasicAuthEntryArray stays meaningful only until the sequence is changed.
     */
    List<BasicAuthEntryConfig> getBasicAuthEntryList();

    BasicAuthEntryConfig[] getBasicAuthEntryArray();

    BasicAuthEntryConfig getBasicAuthEntryArray( int index );

    int sizeOfBasicAuthEntryArray();

    /**
     * Replaces the whole Basic sequence with the given entries; use the single-index overload to
     * change one entry and leave the rest in place.
     */
    void setBasicAuthEntryArray( BasicAuthEntryConfig[] items );

    void setBasicAuthEntryArray( int index, BasicAuthEntryConfig value );

    /**
     * Creates an empty entry at index and moves the entries from that index onward one place
     * later; the returned object is then filled in place.
     */
    BasicAuthEntryConfig insertNewBasicAuthEntry( int index );

    BasicAuthEntryConfig addNewBasicAuthEntry();

    /**
     * Removing shifts later entries down by one, so a loop that removes several by index should
     * run from the highest index toward 0.
     */
    void removeBasicAuthEntry( int index );

    /**
     * Digest and the kinds after it repeat the Basic pattern, but each kind is its own sequence,
     * so a size or index for one kind says nothing about another.
     */
    List<DigestAuthEntryConfig> getDigestAuthEntryList();

    DigestAuthEntryConfig[] getDigestAuthEntryArray();

    DigestAuthEntryConfig getDigestAuthEntryArray( int index );

    int sizeOfDigestAuthEntryArray();

    void setDigestAuthEntryArray( DigestAuthEntryConfig[] items );

    void setDigestAuthEntryArray( int index, DigestAuthEntryConfig value );

    DigestAuthEntryConfig insertNewDigestAuthEntry( int index );

    DigestAuthEntryConfig addNewDigestAuthEntry();

    void removeDigestAuthEntry( int index );

    List<NTLMAuthEntryConfig> getNtlmAuthEntryList();

    NTLMAuthEntryConfig[] getNtlmAuthEntryArray();

    NTLMAuthEntryConfig getNtlmAuthEntryArray( int index );

    int sizeOfNtlmAuthEntryArray();

    void setNtlmAuthEntryArray( NTLMAuthEntryConfig[] items );

    void setNtlmAuthEntryArray( int index, NTLMAuthEntryConfig value );

    NTLMAuthEntryConfig insertNewNtlmAuthEntry( int index );

    NTLMAuthEntryConfig addNewNtlmAuthEntry();

    void removeNtlmAuthEntry( int index );

    List<KerberosAuthEntryConfig> getKerberosAuthEntryList();

    KerberosAuthEntryConfig[] getKerberosAuthEntryArray();

    KerberosAuthEntryConfig getKerberosAuthEntryArray( int index );

    int sizeOfKerberosAuthEntryArray();

    void setKerberosAuthEntryArray( KerberosAuthEntryConfig[] items );

    void setKerberosAuthEntryArray( int index, KerberosAuthEntryConfig value );

    KerberosAuthEntryConfig insertNewKerberosAuthEntry( int index );

    KerberosAuthEntryConfig addNewKerberosAuthEntry();

    void removeKerberosAuthEntry( int index );

    List<OAuth20AuthEntryConfig> getOAuth20AuthEntryList();

    OAuth20AuthEntryConfig[] getOAuth20AuthEntryArray();

    OAuth20AuthEntryConfig getOAuth20AuthEntryArray( int index );

    int sizeOfOAuth20AuthEntryArray();

    void setOAuth20AuthEntryArray( OAuth20AuthEntryConfig[] items );

    void setOAuth20AuthEntryArray( int index, OAuth20AuthEntryConfig value );

    OAuth20AuthEntryConfig insertNewOAuth20AuthEntry( int index );

    OAuth20AuthEntryConfig addNewOAuth20AuthEntry();

    void removeOAuth20AuthEntry( int index );

    List<OAuth20AzureAuthEntryConfig> getOAuth20AzureAuthEntryList();

    OAuth20AzureAuthEntryConfig[] getOAuth20AzureAuthEntryArray();

    OAuth20AzureAuthEntryConfig getOAuth20AzureAuthEntryArray( int index );

    int sizeOfOAuth20AzureAuthEntryArray();

    void setOAuth20AzureAuthEntryArray( OAuth20AzureAuthEntryConfig[] items );

    void setOAuth20AzureAuthEntryArray( int index, OAuth20AzureAuthEntryConfig value );

    OAuth20AzureAuthEntryConfig insertNewOAuth20AzureAuthEntry( int index );

    OAuth20AzureAuthEntryConfig addNewOAuth20AzureAuthEntry();

    void removeOAuth20AzureAuthEntry( int index );

    List<OAuth10AuthEntryConfig> getOAuth10AuthEntryList();

    OAuth10AuthEntryConfig[] getOAuth10AuthEntryArray();

    OAuth10AuthEntryConfig getOAuth10AuthEntryArray( int index );

    int sizeOfOAuth10AuthEntryArray();

    void setOAuth10AuthEntryArray( OAuth10AuthEntryConfig[] items );

    void setOAuth10AuthEntryArray( int index, OAuth10AuthEntryConfig value );

    OAuth10AuthEntryConfig insertNewOAuth10AuthEntry( int index );

    OAuth10AuthEntryConfig addNewOAuth10AuthEntry();

    void removeOAuth10AuthEntry( int index );

    List<AwsSignatureAuthEntryConfig> getAwsSignatureAuthEntryList();

    AwsSignatureAuthEntryConfig[] getAwsSignatureAuthEntryArray();

    AwsSignatureAuthEntryConfig getAwsSignatureAuthEntryArray( int index );

    int sizeOfAwsSignatureAuthEntryArray();

    void setAwsSignatureAuthEntryArray( AwsSignatureAuthEntryConfig[] items );

    void setAwsSignatureAuthEntryArray( int index, AwsSignatureAuthEntryConfig value );

    AwsSignatureAuthEntryConfig insertNewAwsSignatureAuthEntry( int index );

    /**
     * Appends after the last AWS signature entry; use insertNewAwsSignatureAuthEntry only when
     * order within this kind matters.
     */
    AwsSignatureAuthEntryConfig addNewAwsSignatureAuthEntry();

    void removeAwsSignatureAuthEntry( int index );
}

/*
 * Checks the generated XMLBeans config classes. Each Factory.newInstance must give an object whose
 * schemaType is its class's static type. The list views of AuthRepositoryConfig must stay tied to
 * the underlying XML through adds, removes, serialization and parsing.
 */
package com.eviware.soapui.config;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlObject;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigTypesTest {
    @Test
    void factoriesCreateInstancesOfTheirTypes() {
        // Map.of throws on duplicate keys, so building this map already requires the eight types
        // to be distinct.
        Map<SchemaType, XmlObject> made = Map.of(
                AuthRepositoryConfig.type, AuthRepositoryConfig.Factory.newInstance(),
                BaseMockOperationConfig.type, BaseMockOperationConfig.Factory.newInstance(),
                ConditionalMatchConfigurationConfig.type, ConditionalMatchConfigurationConfig.Factory.newInstance(),
                ConditionalMatchModelConfig.type, ConditionalMatchModelConfig.Factory.newInstance(),
                ConditionalMatchSignatureModelConfig.type, ConditionalMatchSignatureModelConfig.Factory.newInstance(),
                InterfaceConfig.type, InterfaceConfig.Factory.newInstance(),
                OAuth20AuthEntryConfig.type, OAuth20AuthEntryConfig.Factory.newInstance(),
                OAuth2ProfileContainerConfig.type, OAuth2ProfileContainerConfig.Factory.newInstance());
        assertEquals(8, made.size());
        made.forEach((type, instance) -> assertSame(type, instance.schemaType()));
    }

    @Test
    void authRepositoryListsAreLiveAndSurviveARoundTrip() throws Exception {
        AuthRepositoryConfig repo = AuthRepositoryConfig.Factory.newInstance();
        // The list is taken before any entry is added and still sees the new entry, so it is a
        // live view. The Azure and OAuth 1 entries go to their own element lists and are not
        // counted here.
        List<OAuth20AuthEntryConfig> oauth2 = repo.getOAuth20AuthEntryList();
        repo.addNewOAuth20AuthEntry().setName("first");
        repo.addNewOAuth20AzureAuthEntry().setName("azure");
        repo.addNewOAuth10AuthEntry().setName("one");
        assertEquals(1, oauth2.size());
        assertEquals("first", oauth2.get(0).getName());

        OAuth20AuthEntryConfig second = OAuth20AuthEntryConfig.Factory.newInstance();
        second.setName("second");
        // Adding through the list writes into the XML array. remove(0) then drops "first", which
        // leaves "second" at index 0.
        oauth2.add(second);
        assertEquals(2, repo.sizeOfOAuth20AuthEntryArray());
        assertEquals("second", repo.getOAuth20AuthEntryArray(1).getName());
        oauth2.remove(0);
        assertEquals(1, repo.getOAuth20AuthEntryArray().length);
        assertEquals(1, repo.getOAuth20AzureAuthEntryList().size());
        // No basic entries were added, so index 0 is out of range.
        assertThrows(IndexOutOfBoundsException.class, () -> repo.getBasicAuthEntryArray(0));

        String xml = repo.xmlText();
        // (?s) lets .* cross line breaks; the pattern requires the Azure entry to appear before
        // the OAuth 1 entry in the serialized text.
        assertTrue(xml.matches("(?s).*oAuth20AzureAuthEntry name=\"azure\".*oAuth10AuthEntry name=\"one\".*"), xml);
        AuthRepositoryConfig parsed = AuthRepositoryConfig.Factory.parse(xml);
        assertEquals("second", parsed.getOAuth20AuthEntryList().get(0).getName());
        assertEquals("azure", parsed.getOAuth20AzureAuthEntryArray(0).getName());
        assertEquals("one", parsed.getOAuth10AuthEntryArray(0).getName());
        // Removing through the list of a parsed document must also empty the underlying array.
        parsed.getOAuth10AuthEntryList().remove(0);
        assertEquals(0, parsed.sizeOfOAuth10AuthEntryArray());
    }
}

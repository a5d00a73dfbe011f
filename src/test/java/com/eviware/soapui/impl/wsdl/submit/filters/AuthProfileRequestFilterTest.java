/*
 * Checks which auth profile a REST request sends by submitting the echo request to a RestTestHost
 * and reading the authorization value echoed back as JSON. The profiles live in the project's
 * AuthRepository: a basic entry whose user name is a property expansion, and an OAuth 2.0 entry
 * whose access token is also an expansion. authorization builds a submit context that supplies
 * both properties, so the echoed header proves that the right profile was chosen and that it was
 * expanded.
 */
package com.eviware.soapui.impl.wsdl.submit.filters;

import com.eviware.soapui.config.AccessTokenStatusConfig;
import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.hosts.RestTestHost;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlSubmitContext;
import com.eviware.soapui.impl.wsdl.actions.project.ImportApiAction;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Request;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AuthProfileRequestFilterTest {

    @Test
    void requestsSendTheirOwnProfileOrOneInheritedThroughParentOrService() throws Exception {
        try (RestTestHost host = new RestTestHost(0)) {
            WsdlProject project = new WsdlProject(null, "Library");
            RestServiceEx service = (RestServiceEx) ImportApiAction.importApi(project, host.getDefinitionUrl("books-openapi.yaml"), null)[0];
            RestRequest echo = service.getResourceByFullPath("/echo").getRestMethodByName("echo").getRequestList().get(0);
            AuthRepository repository = project.getAuthRepository();
            AuthEntries.BaseAuthEntry basic = repository.createEntry(AuthEntryTypeConfig.BASIC, "Alice");
            basic.setValue("username", "${user}");
            basic.setValue("password", "secret");
            ((AuthEntries.OAuth20AuthEntry) repository.createEntry(AuthEntryTypeConfig.O_AUTH_2_0, "Token"))
                    .setTokens("${token}", null, 60L, AccessTokenStatusConfig.RETRIEVED_FROM_SERVER);
            String aliceBasic = "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8));

            // With no profile set, the host echoes a null authorization, which asText renders as
            // the text "null".
            assertEquals("null", authorization(echo, echo));
            echo.setAuthProfile("Alice");
            // "${user}" expands to the context's "alice", so the header is Basic over the user and
            // password joined by a colon.
            assertEquals(aliceBasic, authorization(echo, echo));
            service.setAuthProfile("Token");
            echo.setAuthProfile(AuthEntryTypeConfig.INHERIT_FROM_PARENT.toString());
            // INHERIT_FROM_PARENT makes the request take the service's OAuth profile, whose token
            // expands to "abc".
            assertEquals("Bearer abc", authorization(echo, echo));

            RestTestRequestStep step = (RestTestRequestStep) project.addNewTestSuite("Suite").addNewTestCase("Case")
                    .addTestStep(RestTestRequestStep.createConfig(echo, "Echo"));
            // A test step created from the request defaults to INHERIT_FROM_SERVICE. It therefore
            // follows whatever profile the service holds at submit time, as the switch back to the
            // basic profile below shows.
            assertEquals(AuthEntryTypeConfig.INHERIT_FROM_SERVICE.toString(), step.getAuthProfile());
            assertEquals("Bearer abc", authorization(step.getTestRequest(), step));
            service.setAuthProfile("Alice");
            assertEquals(aliceBasic, authorization(step.getTestRequest(), step));
        }
    }

    /**
     * contextItem is the item the submit context is built for, either the request itself or the
     * test step wrapping it.
     */
    private static String authorization(Request request, ModelItem contextItem) throws Exception {
        WsdlSubmitContext context = new WsdlSubmitContext(contextItem);
        context.setProperty("user", "alice");
        context.setProperty("token", "abc");
        return new ObjectMapper().readTree(request.submit(context).getContentAsString()).get("authorization").asText();
    }
}

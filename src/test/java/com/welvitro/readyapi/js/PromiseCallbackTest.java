/*
 * Tests PromiseCallback as the bridge that blocks Java until a JavaScript promise in the program's
 * browser component settles. A resolved value is converted into plain Java maps, lists and
 * numbers. A rejection becomes an AsyncApiParserException carrying the error's message. A promise
 * that never settles makes waitResult give up after about ten seconds.
 */
package com.welvitro.readyapi.js;

import com.eviware.soapui.support.components.WebViewBasedBrowserComponent;
import com.eviware.soapui.support.components.WebViewBasedBrowserComponentFactory;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static com.eviware.soapui.DialogAnswers.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PromiseCallbackTest {

    /**
     * A page of the program's browser component gets the callback as its bootstrap object and
     * settles the promise into it.
     */
    private static PromiseCallback settle(String promise) throws Exception {
        PromiseCallback callback = new PromiseCallback();
        // The browser component is created on the EDT through onEdt.
        WebViewBasedBrowserComponent browser = onEdt(() -> WebViewBasedBrowserComponentFactory.createBrowserComponent(false));
        // The callback is exposed to the script under the name "callback". The content is set only
        // afterwards, so the page that loads runs this bootstrap script.
        browser.addBootstrapJavaScript(promise + ".then(r => callback.applyResult(r), e => callback.throwError(e))",
                "callback", callback);
        browser.setContent("<html><body>spec</body></html>");
        return callback;
    }

    @Test
    void resolvedPromiseGivesPlainJava() throws Exception {
        // Map equality requires the JavaScript number 3 to arrive as an Integer, and the array to
        // arrive as a List.
        assertEquals(Map.of("title", "Books", "channels", List.of("a", "b"), "version", 3),
                settle("Promise.resolve({title: 'Books', channels: ['a', 'b'], version: 3})").waitResult());
    }

    @Test
    void rejectedPromiseThrowsItsMessage() throws Exception {
        // Rejecting after 100 ms means waitResult is already waiting when the rejection comes in.
        PromiseCallback callback = settle("new Promise((ok, fail) => setTimeout(() => fail(new Error('bad channel')), 100))");
        assertEquals("bad channel", assertThrows(AsyncApiParserException.class, callback::waitResult).getMessage());
    }

    @Test
    void unsettledPromiseGivesUpAfterTenSeconds() throws Exception {
        long start = System.nanoTime();
        PromiseCallback callback = settle("new Promise(() => {})");
        assertEquals("Timed out waiting for the script callback",
                assertThrows(AsyncApiParserException.class, callback::waitResult).getMessage());
        long seconds = (System.nanoTime() - start) / 1_000_000_000L;
        // Integer division truncates to whole seconds, and the start time is taken before the page
        // is created. The accepted range of 9 to 30 seconds allows for that setup time.
        assertTrue(seconds >= 9 && seconds < 30, seconds + " s");
    }
}

/*
 * Lets a JavaScript promise hand its outcome back to Java. Script code calls applyResult or
 * throwError, which store the value and release a one-count latch, while a Java thread blocks in
 * waitResult for up to ten seconds and then either returns the wrapped value or throws it inside
 * an AsyncApiParserException.
 */
package com.welvitro.readyapi.js;

import com.welvitro.ready.core.Logging;
import com.teamdev.jxbrowser.js.JsAccessible;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@JsAccessible
public class PromiseCallback {
    private final long CALLBACK_TIMEOUT = 10 * 1000;

    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    private Object result;
    private boolean isError = false;

    @JsAccessible
    public Object applyResult( Object result ) {
        this.result = result;
        countDownLatch.countDown();
        return result;
    }

    @JsAccessible
    public Object throwError( Object result ) {
        // The flag is set before applyResult counts down, so a thread released from the latch sees
        // it as an error.
        isError = true;
        return this.applyResult(result);
    }

    public Object waitResult() throws AsyncApiParserException {
        try {
            if( !countDownLatch.await(CALLBACK_TIMEOUT ,TimeUnit.MILLISECONDS) ) {
                throw new AsyncApiParserException(JsUtils.wrapJsObject("Timed out waiting for the script callback"));
            }
        } catch (InterruptedException e) {
            Logging.logError(e);
        }

        if( isError ) {
            throw new AsyncApiParserException(JsUtils.wrapJsObject(result));
        } else {
            return JsUtils.wrapJsObject(result);
        }
    }
}

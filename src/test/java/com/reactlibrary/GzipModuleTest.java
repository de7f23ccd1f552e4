/*
 * Registers the Gzip module on a ReactApplicationContext and calls it by name, as the JavaScript
 * side does, reading results back through PromiseImpl. The round trip uses the modules GzipPackage
 * creates, while the second test registers a GzipModule directly and passes text that is not gzip
 * data.
 */
package com.reactlibrary;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GzipModuleTest {

    @Test
    public void jsDeflatesAndInflatesThroughThePackagesModule() {
        ReactApplicationContext ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        new GzipPackage().createNativeModules(ctx).forEach(ctx::addNativeModule);

        PromiseImpl deflated = new PromiseImpl();
        // Mixed non-ASCII and ASCII text checks that the round trip keeps every character intact;
        // the deflated result is passed back to inflate as a string.
        ctx.callNativeMethod("Gzip", "deflate", "课程 course 42", deflated);
        PromiseImpl inflated = new PromiseImpl();
        ctx.callNativeMethod("Gzip", "inflate", (String) deflated.getValue(), inflated);

        assertEquals("课程 course 42", inflated.getValue());
    }

    @Test
    public void inflateOfDataThatIsNotGzipRejects() {
        ReactApplicationContext ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ctx.addNativeModule(new GzipModule(ctx));

        PromiseImpl promise = new PromiseImpl();
        ctx.callNativeMethod("Gzip", "inflate", "bm90IGd6aXA=", promise);

        assertTrue(promise.isRejected());
    }
}

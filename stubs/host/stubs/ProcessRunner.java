// Part of the Android host's stand-in: on a device each start of the app is a new process, with the app's static
// state fresh. Robolectric keeps one sandbox (class loader, so the app's statics) for many tests; this runner
// gives each test a sandbox of its own.
package stubs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class ProcessRunner extends RobolectricTestRunner {
    public ProcessRunner(Class<?> test) throws InitializationError {
        super(test);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // A configuration of its own (naming a class that doesn't exist) keeps the test off every cached sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName()).build();
    }
}

/*
 * Extends Robolectric's runner only to change which classes its sandbox class loader takes over.
 * WithJ2me copies every setting of the configuration Robolectric built, reading its private fields
 * by reflection, and then also acquires javax.microedition. classes. The names passed to get must
 * match InstrumentationConfiguration's private fields; if one is missing, IllegalStateException is
 * thrown as each test's sandbox is configured.
 */
package com.selnorex.vm;

import java.lang.reflect.Field;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, but the sandbox also loads the J2ME API (javax.microedition.*). Robolectric
 * leaves every "javax." class to the JVM's own loader, outside the sandbox, where the runtime's
 * classes would meet a second, unset VM and Android without its shadows. Every test uses this
 * runner, so all of them share one sandbox.
 */
public class J2meTestRunner extends RobolectricTestRunner {

	public J2meTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Wraps the configuration Robolectric builds for each test method.
		return new WithJ2me(super.createClassLoaderConfig(method));
	}

	private static class WithJ2me extends InstrumentationConfiguration {
		WithJ2me(InstrumentationConfiguration c) {
			super(c.classNameTranslations(), get(c, "interceptedMethods"), get(c, "instrumentedPackages"),
					get(c, "instrumentedClasses"), get(c, "classesToNotAcquire"), get(c, "packagesToNotAcquire"),
					get(c, "classesToNotInstrument"), get(c, "packagesToNotInstrument"),
					get(c, "classesToNotInstrumentRegex"));
		}

		@Override
		public boolean shouldAcquire(String name) {
			// Classes under javax.microedition. are acquired; every other name is decided by the
			// copied configuration.
			return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
		}

		@SuppressWarnings("unchecked")
		private static <T> T get(InstrumentationConfiguration c, String name) {
			try {
				Field f = InstrumentationConfiguration.class.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(c);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

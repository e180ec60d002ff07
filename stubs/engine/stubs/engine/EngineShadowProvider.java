/*
 * Part of the engine stand-in (see ShadowJSystem): Robolectric runs the @Resetter methods only of
 * the shadows that a ShadowProvider names, so this one resets ShadowJSystem between tests. A test
 * module lists it in META-INF/services/org.robolectric.internal.ShadowProvider.
 */
package stubs.engine;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class EngineShadowProvider implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ShadowJSystem.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[]{"com.ly.core.jni"};
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.singletonMap("com.ly.core.jni.JSystem", ShadowJSystem.class.getName()).entrySet();
    }
}

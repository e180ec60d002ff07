/*
 * Stand-in for the device's dex file: on a phone a DexFile lists the classes of the app's dex
 * through the runtime's natives, which Robolectric lacks. This shadow lists the classes of the
 * jar that the DexFile was opened on (HostApplication's), and keeps Robolectric's own shadow.
 */
package stubs.host;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Implements(DexFile.class)
public class ShadowDexFile extends org.robolectric.shadows.ShadowDexFile {
    @RealObject
    private DexFile realDexFile;

    @Implementation
    protected Enumeration<String> entries() {
        List<String> classNames = new ArrayList<>();
        try (JarFile jar = new JarFile(realDexFile.getName())) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                String name = entry.getName();
                if (name.endsWith(".class")) {
                    classNames.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Collections.enumeration(classNames);
    }
}

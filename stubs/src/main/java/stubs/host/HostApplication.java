/*
 * Stand-in for the device's app class loader: on a phone the app's classes come from its APK
 * through a dalvik.system.PathClassLoader, whose dex files list every class. This host app hands
 * out a PathClassLoader over a jar of the class path's class folders (the build's own classes) and
 * the project's own jars, with the real loader as parent so that every class is the one already
 * loaded; ShadowDexFile lists the jars' classes. Set it as the tests' application in robolectric.properties.
 */
package stubs.host;

import android.app.Application;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class HostApplication extends Application {
    private static File apk;
    private ClassLoader classLoader;

    @Override
    public ClassLoader getClassLoader() {
        if (classLoader == null) {
            // The project's own jars (its modules, built or installed) are in the app too.
            StringBuilder dexPath = new StringBuilder(apk().getPath());
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                if (entry.endsWith(".jar") && (entry.contains("/com/ly/sdk/") || entry.contains("/target/"))) {
                    dexPath.append(File.pathSeparator).append(entry);
                }
            }
            classLoader = new PathClassLoader(dexPath.toString(), super.getClassLoader());
        }
        return classLoader;
    }

    // Packs the .class files of the class path's folders into one jar, once.
    private static synchronized File apk() {
        if (apk == null) {
            try {
                File jar = File.createTempFile("base", ".apk");
                jar.deleteOnExit();
                Set<String> names = new HashSet<>();
                try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
                    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                        Path dir = Paths.get(entry);
                        if (!Files.isDirectory(dir)) {
                            continue;
                        }
                        List<Path> files;
                        try (Stream<Path> walk = Files.walk(dir)) {
                            files = walk.filter(file -> file.toString().endsWith(".class")).collect(Collectors.toList());
                        }
                        for (Path file : files) {
                            String name = dir.relativize(file).toString().replace(File.separatorChar, '/');
                            if (names.add(name)) {
                                out.putNextEntry(new JarEntry(name));
                                Files.copy(file, out);
                            }
                        }
                    }
                }
                apk = jar;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return apk;
    }
}

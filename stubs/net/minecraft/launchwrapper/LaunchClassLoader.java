// Stand-in for launchwrapper: defines the game's and the mods' classes from the class path, passing
// their bytes through the registered transformers.
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class LaunchClassLoader extends URLClassLoader {
    private static final String[] PARENT_PACKAGES = { "java.", "net.minecraft.launchwrapper.", "org.apache.logging.", "org.objectweb.asm." };

    private final List<IClassTransformer> transformers = new ArrayList<>();

    /** Reads the class path from java.class.path, as the game's launcher is started with it. */
    public LaunchClassLoader() {
        // Launchwrapper's constructor takes the URLs as an argument instead.
        super(classPath(), LaunchClassLoader.class.getClassLoader());
    }

    private static URL[] classPath() {
        final List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            try {
                urls.add(new File(entry).toURI().toURL());
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(entry, e);
            }
        }
        return urls.toArray(new URL[0]);
    }

    public void registerTransformer(String transformerClassName) {
        try {
            transformers.add((IClassTransformer) loadClass(transformerClassName).newInstance());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                final URL resource = findResource(name.replace('.', '/') + ".class");
                c = resource == null || leftToParent(name) ? getParent().loadClass(name) : define(name, resource);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private static boolean leftToParent(String name) {
        for (String prefix : PARENT_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private Class<?> define(String name, URL resource) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = resource.openStream()) {
            final byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        byte[] bytes = out.toByteArray();
        for (IClassTransformer transformer : transformers) {
            // Both name arguments are the same here; launchwrapper passes the remapped name as the
            // second when a rename transformer is registered.
            bytes = transformer.transform(name, name, bytes);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }
}

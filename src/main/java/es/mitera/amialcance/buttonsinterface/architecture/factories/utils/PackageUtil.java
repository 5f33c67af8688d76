/*
 * Collects the app's classes under a root package that carry a given annotation.
 * getClassesOfPackage first asks namesInDex for every class name in the app's dex. If that throws
 * anything, it falls back to namesInClassPath, which reads jar entries or, through addClassFiles,
 * directory trees. The names found either way are then filtered by package prefix. Each one is
 * loaded without initialisation and kept only if the annotation is present, and a class that fails
 * to load is skipped.
 */
package es.mitera.amialcance.buttonsinterface.architecture.factories.utils;

import android.content.Context;

import java.io.File;
import java.lang.annotation.Annotation;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexFile;

/**
 * Busca las clases propias de la app bajo un paquete que llevan una anotacion: en el dispositivo
 * lee el dex de la app; donde no hay dex (la JVM de las pruebas) recorre el class path.
 */
public class PackageUtil {

    public static ArrayList<Class<?>> getClassesOfPackage(String rootPackage, Context context,
                                                          Class<? extends Annotation> annotation) {
        ClassLoader loader = PackageUtil.class.getClassLoader();
        List<String> names;
        try {
            names = namesInDex(context.getPackageCodePath());
        } catch (Throwable e) {
            // Catching Throwable also covers a null context and a DexFile class that cannot be
            // used off the device; any failure while reading the dex switches to the class path
            // search.
            names = namesInClassPath(rootPackage, loader);
        }
        ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
        for (String name : names) {
            // The trailing dot keeps sibling packages out: with root "a.b", the name "a.bc.X" is
            // dropped even though the jar walk accepted it by path prefix.
            if (!name.startsWith(rootPackage + ".")) continue;
            try {
                // Passing false loads the class without running its static initialisers just to
                // check the annotation.
                Class<?> clazz = Class.forName(name, false, loader);
                if (clazz.isAnnotationPresent(annotation)) classes.add(clazz);
            } catch (Throwable e) {
                // a class that can't be loaded carries no module, pojo or process
            }
        }
        return classes;
    }

    private static List<String> namesInDex(String apkPath) throws Exception {
        List<String> names = new ArrayList<String>();
        DexFile dex = new DexFile(apkPath);
        for (Enumeration<String> entries = dex.entries(); entries.hasMoreElements(); ) {
            names.add(entries.nextElement());
        }
        dex.close();
        return names;
    }

    private static List<String> namesInClassPath(String rootPackage, ClassLoader loader) {
        List<String> names = new ArrayList<String>();
        String path = rootPackage.replace('.', '/');
        try {
            for (Enumeration<URL> urls = loader.getResources(path); urls.hasMoreElements(); ) {
                URL url = urls.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        String entry = entries.nextElement().getName();
                        if (entry.startsWith(path) && entry.endsWith(".class")) {
                            // Strips the six characters of ".class" and turns slashes into dots,
                            // e.g. "es/mitera/x/B.class" becomes "es.mitera.x.B"; inner classes
                            // such as "B$1" are listed too.
                            names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
                        }
                    }
                } else {
                    // A resource that is not in a jar is taken as a directory; its URL path is
                    // percent-decoded so a folder written with "%20" matches the real path.
                    addClassFiles(new File(URLDecoder.decode(url.getFile(), "UTF-8")), rootPackage, names);
                }
            }
        } catch (Exception e) {
            // On a failure the trace is printed and the names found so far are still returned.
            e.printStackTrace();
        }
        return names;
    }

    private static void addClassFiles(File dir, String packageName, List<String> names) {
        File[] files = dir.listFiles();
        // listFiles gives null for a non-directory or on an I/O error, and then this branch adds
        // nothing.
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                // Each subdirectory extends the package name, e.g. root "a.b" and folder "c" give
                // "a.b.c".
                addClassFiles(file, packageName + "." + file.getName(), names);
            } else if (file.getName().endsWith(".class")) {
                names.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }
}

/*
 * Collects the classes of a package and all its subpackages from every root the context class
 * loader reports for that package, whether the root is a plain directory or a jar. scanPackage
 * turns the package name into a resource path and walks each root. Each .class name found goes to
 * addClass, which loads the class without initializing it and appends it to the one shared list. A
 * read or load failure ends the scan with IllegalStateException.
 */
package com.solretec.zhwg.servlet.common;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 扫描类路径上某个包（含子包）的类，目录与jar均可
 */
public class PackageScanUtil {

	public static List<Class<?>> scanPackage(String packageName) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		String path = packageName.replace('.', '/');
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			// getResources can return several roots for one package, for example a classes folder
			// and a jar, and classes from all of them go into the same list.
			Enumeration<URL> urls = loader.getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					// The URL path is percent-encoded, so a folder "my dir" arrives as my%20dir
					// and must be decoded before File can find it.
					scanDir(new File(URLDecoder.decode(url.getFile(), "UTF-8")), packageName, loader, classes);
				} else if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String name = entries.nextElement().getName();
						if (name.startsWith(path + "/") && name.endsWith(".class")) {
							// Drops the six characters of ".class" and turns slashes into dots, so
							// com/a/B.class becomes com.a.B; entries of subpackages match the
							// prefix too.
							addClass(name.substring(0, name.length() - 6).replace('/', '.'), loader, classes);
						}
					}
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("扫描包失败：" + packageName, e);
		}
		return classes;
	}

	private static void scanDir(File dir, String pkg, ClassLoader loader, List<Class<?>> classes) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				scanDir(f, pkg + "." + f.getName(), loader, classes);
			} else if (f.getName().endsWith(".class")) {
				addClass(pkg + "." + f.getName().substring(0, f.getName().length() - 6), loader, classes);
			}
		}
	}

	private static void addClass(String name, ClassLoader loader, List<Class<?>> classes) {
		try {
			classes.add(Class.forName(name, false, loader));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}

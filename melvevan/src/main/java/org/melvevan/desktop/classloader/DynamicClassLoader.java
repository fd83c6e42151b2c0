/*
 * Loads classes, resources and Windows native libraries by first indexing the files under the
 * directory that contains this loader's own code location. The constructor crawls that tree once,
 * sorting .class files, .dll files, jar archives and other files into hash tables; jars are read
 * entry by entry, and nested jars are extracted beside them and crawled too. Lookups consult these
 * tables first and fall back to the parent loader, which is the loader of this class. Defined
 * classes are cached by name, and files added after construction are not seen.
 */
package org.melvevan.desktop.classloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.SecureClassLoader;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class DynamicClassLoader extends SecureClassLoader {

	/**
	 * Directory names skipped during the crawl, compared without regard to case.
	 */
	private final String[] BLACKLIST;

	private File root;
	/**
	 * Binary class name to a class already defined here or returned by the parent; consulted
	 * before the index.
	 */
	private Hashtable<String, Class<?>> cachedClasses;
	/**
	 * Binary class name, e.g. org.melvevan.Main, to the file or jar entry holding its bytecode; a
	 * later duplicate replaces an earlier one.
	 */
	private Hashtable<String, Resource> foundClasses;
	/**
	 * Bare file name to the first of a chain of resources sharing that name, linked through
	 * getNext().
	 */
	private Hashtable<String, Resource> foundResources;
	/**
	 * File name including ".dll" to the native library file.
	 */
	private Hashtable<String, ResourceFromFile> foundNatives;

	public DynamicClassLoader(boolean writeReport) {

		super(DynamicClassLoader.class.getClassLoader());

		cachedClasses = new Hashtable<String, Class<?>>();
		foundClasses = new Hashtable<String, Resource>();
		foundResources = new Hashtable<String, Resource>();
		foundNatives = new Hashtable<String, ResourceFromFile>();

		// The code source location is the jar or class directory this class came from, and its
		// parent becomes the crawl root. Encoded spaces become real spaces so the path names a
		// real file, e.g. "My%20App/app.jar" gives root "My App".
		String path = DynamicClassLoader.class.getProtectionDomain()
				.getCodeSource().getLocation().getPath()
				.replaceAll("%20", " ");
		root = new File(path).getParentFile();

		BLACKLIST = new String[] { ".svn", "doc", "log" };
		// Indexing happens only here, so the report can list only what this crawl found.
		crawlDirectory(root, true);
		if (writeReport)
			dumpFoundFiles();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.ClassLoader#loadClass(java.lang.String)
	 */
	public Class<?> loadClass(final String name) throws ClassNotFoundException {

		Class<?> clazz = null;

		try {
			// Own index first, parent second: a class present both under the root and in the
			// parent is taken from the root.
			clazz = findClass(name);
		} catch (ClassNotFoundException e) {
			clazz = super.loadClass(name);

			// Parent results are cached too, so the next findClass for this name returns at once;
			// a failure of the parent propagates as ClassNotFoundException.
			cachedClasses.put(name, clazz);
		}

		return clazz;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.ClassLoader#findClass(java.lang.String)
	 */
	public synchronized Class<?> findClass(String name)
			throws ClassNotFoundException {

		// Synchronized so two threads cannot both define the same name; a loader rejects a second
		// definition of one name.
		if (cachedClasses.containsKey(name)) {
			return cachedClasses.get(name);

		} else if (foundClasses.containsKey(name)) {
			Class<?> clazz = null;
			Resource resource = foundClasses.get(name);

			if (resource instanceof ResourceFromFile) {
				clazz = defineClassFromFile(name, (ResourceFromFile) resource);

			} else if (resource instanceof ResourceFromJar) {
				clazz = defineClassFromJarEntry(name, (ResourceFromJar) resource);
			}

			// A null from the define helpers means reading or defining failed; it ends in the
			// ClassNotFoundException below, which carries no message.
			if (clazz != null) {
				cachedClasses.put(name, clazz);
				return clazz;
			}
		}
		throw new ClassNotFoundException();
	}

	/**
	 * Defines class from class file.
	 * 
	 * @param name
	 * @param file
	 * @return class, or null if exceptions occur.
	 */
	private Class<?> defineClassFromFile(String name, ResourceFromFile file) {

		File classFile = file.getFile();
		try (InputStream input = new FileInputStream(classFile)) {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			int datatmp = input.read();

			while (-1 != datatmp) {
				byteStream.write(datatmp);
				datatmp = input.read();
			}

			byte[] data = byteStream.toByteArray();
			// The code source is the class file itself, with no certificates.
			CodeSource cs = new CodeSource(classFile.toURI().toURL(),
					new Certificate[0]);

			return defineClass(name, data, 0, data.length, cs);

		} catch (Exception e) {
			System.out.println("Defining class '" + name + "' failed: " + e);
			// Errors are printed, not thrown; findClass turns the null into
			// ClassNotFoundException.
			return null;
		}
	}

	/**
	 * Defines class from entry of a jar archive.
	 * 
	 * @param name
	 * @param jar
	 * @return class, or null if exceptions occur.
	 */
	private Class<?> defineClassFromJarEntry(String name, ResourceFromJar jar) {

		// The jar is opened anew for each class and closed on return; the stored entry is used
		// only for its name, looked up again in this fresh JarFile.
		try (JarFile jarFile = new JarFile(jar.getFile())) {
			JarEntry jarEntry = jarFile.getJarEntry(jar.getEntry().getName());
			InputStream input = jarFile.getInputStream(jarEntry);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			int datatmp = input.read();

			while (-1 != datatmp) {
				byteStream.write(datatmp);
				datatmp = input.read();
			}

			byte[] data = byteStream.toByteArray();
			// Here the code source is the whole archive, not the single entry.
			CodeSource cs = new CodeSource(jar.getFile().toURI().toURL(),
					new Certificate[0]);

			return defineClass(name, data, 0, data.length, cs);

		} catch (Exception e) {
			System.out.println("Defining class '" + name + "' failed: " + e);
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.ClassLoader#getResource(java.lang.String)
	 */
	public URL getResource(String resourcePath) {

		String name = resourcePath;

		// Resources are indexed by bare file name, so the lookup key drops directories, e.g.
		// "img/logo.png" gives "logo.png".
		if (resourcePath.contains("/"))
			name = resourcePath.substring(resourcePath.lastIndexOf('/') + 1);

		URL url = null;

		if (foundResources.containsKey(name)) {
			// Relative prefixes are removed before the suffix match, "../" before "./"; in the
			// other order "../a" would become ".a". Example: "../img/logo.png" becomes
			// "img/logo.png".
			String strippedPath = resourcePath.replaceAll("\\.\\./", "");
			strippedPath = strippedPath.replaceAll("\\./", "");

			Resource resource = foundResources.get(name);

			// walk the chain of resources sharing this file name
			while (true) {

				try {
					if (resource instanceof ResourceFromFile) {
						// Separators are normalized to "/" so a Windows path such as
						// C:\app\img\logo.png matches "img/logo.png" by suffix.
						if (resource.getFile().getAbsolutePath()
								.replace(File.separatorChar, '/')
								.endsWith(strippedPath))
							url = resource.getFile().toURI().toURL();
					} else if (resource instanceof ResourceFromJar)
						if (((ResourceFromJar) resource).getEntry().getName()
								.endsWith(strippedPath))
							url = new URL("jar:"
											+ resource.getFile().toURI()
													.toURL()
											+ "!/"
											+ ((ResourceFromJar) resource)
													.getEntry().getName());

				} catch (MalformedURLException e) {
				}
				// The first resource in the chain whose path ends with the requested path wins;
				// chain order is the order in which the crawl met files of that name.
				if (url != null || (resource = resource.getNext()) == null)
					break;
			}
		}

		// Nothing matched here, or the name was never indexed, so the parent loader is asked.
		if (url == null)
			url = super.getResource(resourcePath);

		return url;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.lang.ClassLoader#findLibrary(java.lang.String)
	 */
	public String findLibrary(String libname) {

		// Only ".dll" names are indexed, so a library name "foo" matches a file foo.dll found
		// anywhere under the root; other names go to the default lookup.
		if (foundNatives.containsKey(libname + ".dll")) {
			File file = foundNatives.get(libname + ".dll").getFile();
			return file.getAbsolutePath();
		}

		return super.findLibrary(libname);
	}

	/**
	 * Recursively indexes all files below the given path, skipping
	 * blacklisted directories.
	 * 
	 * @param path
	 * @param firstDirectory
	 */
	private void crawlDirectory(File path, boolean firstDirectory) {

		// Every call in this class passes true, so a directory is descended into unless
		// blacklisted, and anything else is indexed as a file.
		if (!path.exists())
			return;
		else if (path.isDirectory() && firstDirectory) {
			boolean validDirectory = true;

			// Only the directory's own name is compared, e.g. a folder "Doc" anywhere in the tree
			// is skipped with all its contents; the root itself is checked as well.
			for (String elementBlackList : BLACKLIST)
				if (elementBlackList.equalsIgnoreCase(path.getName())) {
					validDirectory = false;
					break;
				}

			if (validDirectory) {
				File[] elements = path.listFiles();
				for (File element : elements)
					crawlDirectory(element, true);
			}
		} else
			indexFile(path);
	}

	/**
	 * Indexes the entries of a jar archive. Nested jars are extracted next to
	 * the archive and crawled as well.
	 * 
	 * @param path
	 */
	private void crawlJar(File path) {

		try (JarFile jarFile = new JarFile(path)) {
			Enumeration<JarEntry> jarEntries = jarFile.entries();

			while (jarEntries.hasMoreElements()) {
				JarEntry jarEntry = jarEntries.nextElement();
				// Directory entries carry no content and are skipped.
				if (jarEntry.isDirectory())
					continue;

				// A class entry is indexed as a class here and, since it does not end in ".jar",
				// also as a resource by the else branch below.
				if (jarEntry.getName().endsWith(".class"))
					indexClassFromJar(path, jarEntry);
				if (jarEntry.getName().endsWith(".jar")) {
					File parent = path.getParentFile();
					// The nested jar is written next to the outer archive under its bare name; an
					// existing file of that name is neither overwritten nor crawled from here.
					File jar = new File(parent, stripNameOfJarEntry(jarEntry));
					if (!jar.exists()) {

						try {
							jar.createNewFile();
							// A URL of the form jar:<archive URL>!/<entry> reads that entry's
							// bytes from the archive.
							URL url = new URL("jar:" + path.toURI().toURL()
									+ "!/" + jarEntry.getName());
							try (InputStream input = url.openStream();
									FileOutputStream output = new FileOutputStream(jar)) {
								byte buffer[] = new byte[1024];

								int read;
								while ((read = input.read(buffer, 0, buffer.length)) != -1)
									output.write(buffer, 0, read);
							}
							// The extracted archive is crawled recursively, so jars nested at any
							// depth are indexed.
							crawlJar(jar);

						} catch (IOException e) {
							// no half-extracted jar stays to be skipped later
							System.out.println("Extracting '" + jarEntry.getName()
									+ "' failed: " + e.getMessage());
							jar.delete();
							continue;
						}
					}
				} else
					indexResourceFromJar(path, jarEntry);
			}
		} catch (IOException e) {
			System.out.println("Indexing '" + path + "' failed: "
					+ e.getMessage());
		}
	}

	/**
	 * Returns the part of the entry name from its last '/' on.
	 * 
	 * @param entry
	 * @return
	 */
	private String stripNameOfJarEntry(JarEntry entry) {

		String name = entry.getName();
		int idx = name.lastIndexOf('/');
		// The returned name keeps its leading "/", e.g. "lib/x.jar" gives "/x.jar"; a name with no
		// "/" after its first character comes back unchanged.
		if (idx > 0)
			return name.substring(idx, name.length());
		else
			return name;
	}

	/**
	 * Indexes a file as class, native library, jar archive or resource.
	 * 
	 * @param path
	 */
	private void indexFile(File path) {

		// The suffix decides the kind; the checks are case-sensitive apart from ".JAR", so e.g.
		// "A.DLL" is indexed as a resource.
		if (path.getName().endsWith(".class"))
			indexClass(path);
		else if (path.getName().endsWith(".dll"))
			indexLibrary(path);
		else if (path.getName().endsWith(".jar")
				|| path.getName().endsWith(".JAR"))
			crawlJar(path);
		else
			indexResource(path);
	}

	/**
	 * Indexes a class file whose path contains an "org\" package folder.
	 * 
	 * @param path
	 */
	private void indexClass(File path) {

		// Class names are rebuilt from Windows-style paths starting at the first "org\" segment,
		// e.g. C:\app\bin\org\melvevan\Main.class gives org.melvevan.Main; class files without
		// such a segment are not indexed.
		if (path.getPath().contains("org\\")) {
			String name = path.getPath()
					.substring(path.getPath().indexOf("org\\"))
					.replace("\\", ".");
			name = name.substring(0, name.lastIndexOf('.'));

			foundClasses.put(name, new ResourceFromFile(path));
		}
	}

	/**
	 * Indexes a class within a jar entry.
	 * 
	 * @param path
	 * @param entry
	 */
	private void indexClassFromJar(File path, JarEntry entry) {

		// Entry names use "/", so "org/melvevan/Main.class" becomes org.melvevan.Main once the
		// suffix is cut.
		String name = entry.getName().replace('/', '.');
		name = name.substring(0, name.lastIndexOf('.'));

		foundClasses.put(name, new ResourceFromJar(path, entry));
	}

	/**
	 * Indexes a native library by its file name.
	 * 
	 * @param path
	 */
	private void indexLibrary(File path) {

		// The key keeps the ".dll" suffix, which findLibrary appends when looking up.
		String name = path.getName().replaceAll(".*/", "");
		foundNatives.put(name, new ResourceFromFile(path));
	}

	/**
	 * Indexes a resource file.
	 * 
	 * @param path
	 */
	private void indexResource(File path) {

		indexResource(new ResourceFromFile(path), path.getName());
	}

	/**
	 * Indexes a resource within a jar entry.
	 * 
	 * @param path
	 * @param entry
	 */
	private void indexResourceFromJar(File path, JarEntry entry) {

		String name = entry.getName();
		// Only the part after the last "/" is the key, matching how getResource derives its key.
		if (entry.getName().contains("/"))
			name = entry.getName().substring(
					entry.getName().lastIndexOf('/') + 1);
		Resource resource = new ResourceFromJar(path, entry);
		indexResource(resource, name);
	}

	/**
	 * Indexes a resource by name; resources with the same name are chained.
	 * 
	 * @param resource
	 * @param name
	 */
	private void indexResource(Resource resource, String name) {

		// A new name starts a chain; a repeated name is appended at its tail, so resources indexed
		// earlier are tried first.
		if (!foundResources.containsKey(name))
			foundResources.put(name, resource);
		else {
			Resource resourceIndexed = foundResources.get(name);
			while (resourceIndexed.getNext() != null)
				resourceIndexed = resourceIndexed.getNext();
			resourceIndexed.setNext(resource);
		}
	}

	/**
	 * Writes the names of all found classes, resources and natives to a
	 * report file in the root directory.
	 */
	public void dumpFoundFiles() {
		try {
			// The report goes to ClassLoaderDump.txt in the crawl root. It lists keys only, in the
			// tables' unspecified enumeration order, and a failure is printed rather than thrown.
			String filePath = root.getAbsolutePath() + "/ClassLoaderDump.txt";
			System.out.println("Dumping report for classloader at '" + filePath
					+ "'");
			FileWriter fileWriter = new FileWriter(filePath);
			PrintWriter printWriter = new PrintWriter(fileWriter);
			Enumeration<String> enu = null;

			printWriter
					.println("#################################CLASSES#################################");
			enu = foundClasses.keys();
			while (enu.hasMoreElements())
				printWriter.println(enu.nextElement());

			printWriter
					.println("################################RESOURCES################################");
			enu = foundResources.keys();
			while (enu.hasMoreElements())
				printWriter.println(enu.nextElement());

			printWriter
					.println("#################################NATIVES#################################");
			enu = foundNatives.keys();
			while (enu.hasMoreElements())
				printWriter.println(enu.nextElement());

			printWriter.close();
		} catch (Exception e) {
			System.out.println("Dumping report failed: " + e.getMessage());
		}
	}
}

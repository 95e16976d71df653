/*
 * Checks JavaImporter's demo output, its class listing and its script generation. The demo test
 * captures standard output and expects a Date script with no _class text, followed by a final line
 * of 1. The listing test builds a class folder and a jar on a temporary java.class.path, and
 * restores the old path and stream afterwards.
 */
package br.com.bellavo.engine.importer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaImporterTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void demoPrintsDateScriptAndEngineletCount() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Auto-flush makes the printed text reach the buffer before it is read.
		System.setOut(new PrintStream(out, true));
		try {
			JavaImporter.main(new String[0]);
		} finally {
			// Restoring in finally keeps later tests printing to the real console even if main
			// throws.
			System.setOut(stdout);
		}
		String text = out.toString();
		assertTrue(text, text.startsWith("function Date() {"));
		assertTrue(text, text.contains("this._time = null"));
		assertTrue(text, text.contains("Date.prototype.getTime"));
		assertTrue(text, text.contains("Date.prototype.setTime"));
		assertFalse(text, text.contains("_class"));
		String[] lines = text.trim().split("\r?\n");
		assertEquals("1", lines[lines.length - 1]);
	}

	@Test
	public void lowercaseNameImportsEveryClassOfThePackage() throws Exception {
		// An anonymous class gives this package a nested class, such as JavaImporterTest$1, which
		// must also be listed.
		String anonymous = new Object() {}.getClass().getName();
		String[] names = JavaImporter.getClassesNamesFromPackages("br.com.bellavo.engine.importer");
		String[] scripts = JavaImporter.importJavaBean("br.com.bellavo.engine.importer");
		assertTrue(names.length >= 2);
		assertTrue(Arrays.asList(names).contains(anonymous));
		assertEquals(names.length, scripts.length);
		for (int i = 0; i < names.length; i++) {
			// Text after the last dot is kept, so nested names keep their $ suffix.
			String simpleName = names[i].substring(names[i].lastIndexOf('.') + 1);
			assertTrue(scripts[i], scripts[i].startsWith("function " + simpleName + "() {"));
		}
	}

	@Test
	public void listsClassesDirectlyInPackageFromFolderAndJar() throws Exception {
		File folder = temp.newFolder("classes");
		for (String name : new String[] {"p/A.class", "p/sub/B.class", "p/readme.txt"}) {
			File file = new File(folder, name);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		File jar = temp.newFile("lib.jar");
		JarOutputStream stream = new JarOutputStream(new FileOutputStream(jar));
		for (String name : new String[] {"p/A.class", "p/C.class", "p/sub/D.class", "p/notes.txt", "WEB-INF/classes/p/E.class", "WEB-INF/classes/p/sub/F.class", "x/classes/A.class"}) {
			stream.putNextEntry(new JarEntry(name));
			stream.closeEntry();
		}
		stream.close();
		String classPath = System.getProperty("java.class.path");
		// Only these two entries are searched, so p.A, found in both, must appear once.
		System.setProperty("java.class.path", folder + File.pathSeparator + jar);
		try {
			String[] names = JavaImporter.getClassesNamesFromPackages("p");
			Arrays.sort(names);
			// Subpackage classes and .txt files are excluded, and WEB-INF/classes/p/E.class
			// becomes p.E.
			assertArrayEquals(new String[] {"p.A", "p.C", "p.E"}, names);
			// A classes folder outside WEB-INF stays part of the package name.
			assertArrayEquals(new String[] {"x.classes.A"}, JavaImporter.getClassesNamesFromPackages("x.classes"));
			// An unknown package yields an empty array, not null.
			assertEquals(0, JavaImporter.getClassesNamesFromPackages("missing").length);
		} finally {
			System.setProperty("java.class.path", classPath);
		}
	}
}

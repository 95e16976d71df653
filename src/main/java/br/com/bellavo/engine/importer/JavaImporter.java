/*
 * Finds classes on the boot and application class paths, either as a whole package or as one named
 * class, and turns each into JavaScript source. importJavaBean picks the classes,
 * getClassesFromPackages loads what getClassesNamesFromPackages finds, and that method merges
 * results from listClassesFromJar for archives and listClassesFromDir for directories. For each
 * class it emits a constructor that sets a null field per public getter, plus prototype get/set
 * functions for those fields.
 */
package br.com.bellavo.engine.importer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JavaImporter {
	/**
	 * Example: entry "/cp" with package "a.b" lists "/cp/a/b", and "X.class" there becomes
	 * "a.b.X"; a missing directory makes list() return null and gives an empty array.
	 */
	private static String [] listClassesFromDir(String classPathName, String packageName) {
		String packagePath = packageName.replace('.', File.separatorChar);
		File directory = new File(classPathName + File.separator + packagePath);
		String [] files = directory.list();
		ArrayList classes = new ArrayList();
		if (files != null) {
			for (int index = 0; index < files.length;  index++) {
				// The 6 removed characters are ".class"; nested class files such as "X$Y.class"
				// are kept as "a.b.X$Y".
				if  (files[index].endsWith(".class")) classes.add(packageName + '.' + files[index].substring(0,files[index].length() - 6));
			}
		}
		String [] classesArray = new String[classes.size()];
		classes.toArray(classesArray);
		return classesArray;
	}

	private static String [] listClassesFromJar(String jarFile, String packageName) throws IOException {
		JarFile jar = new JarFile(jarFile);
		String packagePath = packageName.replace(".", "/");
		Enumeration entries = jar.entries();
		JarEntry entry;
		ArrayList classes = new ArrayList();
		while (entries.hasMoreElements()) {
			entry = (JarEntry) entries.nextElement();
			// Entries nested under WEB-INF/classes/ are also accepted, so web archives are
			// searched too.
			if (entry.getName().endsWith(".class") && (entry.getName().startsWith(packagePath) || entry.getName().startsWith("WEB-INF/classes/"+packagePath))) {
				String name = entry.getName();
				if (name.startsWith("/")) name = name.substring(1);
				if (name.startsWith("WEB-INF/classes/")) name = name.substring("WEB-INF/classes/".length());
				String className = name.replace('/', '.');
				// only classes directly inside the package, not in sub-packages
				if (className.indexOf(".", packageName.length()+1) == className.lastIndexOf(".class")) classes.add(className.substring(0, className.length() - ".class".length()));
			}
		}
		String [] classesArray = new String[classes.size()];
		classes.toArray(classesArray);
		return classesArray;
	}

	public static String [] getClassesNamesFromPackages(String packageName) {
		ArrayList classesList = new ArrayList();
		// Both path lists are joined and split on the platform separator, so boot classes are
		// searched before application classes.
		String[] classPathEntries = (System.getProperty("sun.boot.class.path") +
									 File.pathSeparator+System.getProperty("java.class.path")).split(System.getProperty("path.separator"));
		String name;
		String[] classesNames;
		for (int i=0 ; i<classPathEntries.length ; i++) {
			// Anything that is not an existing .jar or .zip file is listed as a directory, which
			// yields nothing when no such directory exists.
			if (new File(classPathEntries [i]).exists() && (classPathEntries[i].endsWith(".jar") || classPathEntries[i].endsWith(".zip"))) {
				try {
					classesNames = listClassesFromJar(classPathEntries[i], packageName);
					for (int j=0; j < classesNames.length ; j++ ) {
						name = classesNames [j];
						// Names already found are skipped, so the first class-path entry providing
						// a class sets its position and duplicates are ignored.
						if (classesList.indexOf(name)==-1) classesList.add(name);
					}
				} catch (IOException e) {
					// An unreadable archive is reported and skipped; the other entries are still
					// scanned.
					e.printStackTrace();
				}
			} else {
				classesNames = listClassesFromDir(classPathEntries[i], packageName);
				for (int j=0; j < classesNames.length ; j++ ) {
					name = classesNames [j];
					if (classesList.indexOf(name)==-1) classesList.add(name);
				}
			}
		}
		String[] classes = new String[classesList.size()];
		classesList.toArray(classes);
		return classes;		
	}

	public static Class<?>[] getClassesFromPackages(String packageName) throws ClassNotFoundException {
		ArrayList classesList = new ArrayList();
		String[] classesNames = getClassesNamesFromPackages(packageName);
		for (int j=0; j < classesNames.length ; j++ ) {
			// The first name that cannot be loaded aborts the whole call with
			// ClassNotFoundException.
			classesList.add(Class.forName(classesNames[j]));
		}
		Class[] classes = new Class[classesList.size()];
		classesList.toArray(classes);
		return classes;		
	}

	public static String [] importJavaBean(String className) throws ClassNotFoundException {
		Class [] clss;
		// an all-lowercase name is treated as a package, otherwise as a single class
		if (className.toLowerCase().equals(className)) {
			clss = getClassesFromPackages(className);
		} else {
			clss = new Class [1] ;
			clss[0] = Class.forName(className);
		}
		String [] strClasses = new String[clss.length];
		StringBuffer strClass = new StringBuffer();
		String propertyName;
		Method method;
		ArrayList properties = null;
		Class clazz;
		String simpleName;
		for (int i=0; i < clss.length; i++) {
			clazz = clss[i];
			// anonymous classes have an empty simple name: use the class name without its package
			simpleName = clazz.getSimpleName().length() > 0 ? clazz.getSimpleName() : clazz.getName().substring(clazz.getName().lastIndexOf('.') + 1);
			// Output lines end with CRLF.
			strClass.append("function " + simpleName + "() {\r\n");
			// getMethods returns inherited public methods too, so getters from superclasses also
			// become properties.
			Method [] methods = clazz.getMethods();
			properties = new ArrayList();
			for (int j=0;j<methods.length;j++) {
				method = methods[j];
				propertyName = method.getName();
				if (propertyName.startsWith("get") && propertyName.length() > 3) {
					// Example: "getTime" gives "time" and "getURL" gives "uRL"; getClass is
					// excluded just below.
					propertyName = propertyName.substring(3, 4).toLowerCase() + propertyName.substring(4, propertyName.length());
					if (!propertyName.equals("class")) {
						strClass.append("   this._" + propertyName + " = null\r\n");
						properties.add(propertyName);
					}
				}
			}
			strClass.append("}\r\n"); // end function
			String name = "";
			for (int j=0; j < properties.size(); j++) {
				propertyName = (String) properties.get(j);
				// The first letter is uppercased again, so "time" produces getTime/setTime
				// functions backed by this._time.
				name = propertyName.substring(0,1).toUpperCase() + propertyName.substring(1, propertyName.length());
				strClass.append(simpleName + ".prototype.get" + name + " = function " + simpleName + "_get" + name + "() {\r\n");
				strClass.append("\treturn this._"+propertyName+"\r\n");
				strClass.append("}\r\n");
				strClass.append(simpleName + ".prototype.set" + name + " = function " + simpleName + "_set" + name + "(" + propertyName + ") {\r\n");
				strClass.append("\tthis._"+propertyName+" = "+propertyName+"\r\n");
				strClass.append("}\r\n");
			}
			strClasses[i] = strClass.toString();
			// The buffer is emptied so the next class starts from an empty script.
			strClass.delete(0, strClass.length());
		}
		return strClasses;
	}
	
	/**
	 * Prints the generated script for Date and the number of classes found in the enginelet
	 * package.
	 */
	public static void main(String[] args) throws ClassNotFoundException {
		String[] teste = JavaImporter.importJavaBean("java.util.Date");
		System.out.println(teste[0]);

		String[] teste2 = JavaImporter.getClassesNamesFromPackages("br.com.bellavo.engine.enginelet");
		System.out.println(teste2.length);	
	}
}

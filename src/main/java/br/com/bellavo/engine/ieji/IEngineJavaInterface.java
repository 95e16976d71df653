/*
 * Declares a static native runScript taking an int namespace and string arguments.
 */
package br.com.bellavo.engine.ieji;

import java.util.HashMap;

public class IEngineJavaInterface {
	public static native String runScript(int namespace, HashMap<String,String> arguments);
}

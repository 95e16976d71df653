/*
 * Subclasses implement handleCommand, mapping a command and its parameters to a string reply.
 */
package br.com.bellavo.engine.enginelet;

public abstract class Enginelet {

	public final static int MAJOR_VERSION = 2;
	public final static int MINOR_VERSION = 0;

	public abstract String handleCommand(String command, String[] params);
}

package de.obmerex.edobs.launcher;

/**
 * The purpose of this class is to be the main class of the newly launched vm.
 */
public class Launcher {

	/**
	 * Entry point of the launched VM, named as main class by the launch delegate.
	 */
	public static void main(String[] args) {
		System.out.println("Test123");
	}
	
	
}

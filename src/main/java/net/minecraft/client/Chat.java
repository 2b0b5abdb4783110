/*
 * Shared chat instance with a toggleable enabled flag and a right-side flag.
 */
package net.minecraft.client;

public class Chat {

	public static Chat instance = new Chat();

	public boolean isEnabled = true;

	public boolean rightSide = false;

	public void toggle() {
		isEnabled = !isEnabled;
	}

}

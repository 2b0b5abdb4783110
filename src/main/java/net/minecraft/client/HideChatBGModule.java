/*
 * Holds a single mutable static flag that starts as false.
 */
package net.minecraft.client;

public class HideChatBGModule {
   public static boolean isEnabled = false;
}

// Stand-in for Minecraft's ResourceLocationException: thrown for invalid resource locations.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}

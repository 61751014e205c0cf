/*
 * Callback contract for receivers of a color given as a string.
 */
package aer;

public interface IAerColorReceiverDelegate {
    public void receivedColor(String color);
}

/*
 * Declares an empty public class with no fields or methods.
 */
package aer;

public class AbstractElement {}

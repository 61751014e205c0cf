package aer;

/**
 *
 * Data about the form
 */
public class AerWholeForm {
}

/*
 * Common base: each subclass turns itself into script text through build().
 */
package aer;

abstract class AerServoScriptAutoBuilderFunctionItem {

  abstract String build();

}

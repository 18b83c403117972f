/*
 * Adds no members of its own to OverrideActivity.
 */
package dml;

public class LandscapeActivity extends OverrideActivity {}

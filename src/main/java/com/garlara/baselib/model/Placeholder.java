/*
 * Empty class with no fields or methods, so it carries no state.
 */
package com.garlara.baselib.model;

public class Placeholder {
}

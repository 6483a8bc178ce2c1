/*
 * Empty class with no fields or methods, so its instances hold no data.
 */
package com.garlara.emojipro.event;

public class PlaceholderB {
}

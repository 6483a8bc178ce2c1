/*
 * Mutable holder with no logic; the two icons are stored as int ids.
 */
package com.garlara.emojipro.model;

/**
 * One main tab: its title and its unchecked and checked icons.
 */
public class TabData {
    public String name;
    public int defIcon;
    public int checkIcon;
}

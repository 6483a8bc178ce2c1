/*
 * Carries only a path, a public field set and read directly.
 */
package com.garlara.album;

/**
 * A picture chosen for cropping.
 */
public class ImageItem {

    public String path;
}

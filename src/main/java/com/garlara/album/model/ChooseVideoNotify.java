package com.garlara.album.model;

/**
 * Posted when a previewed video has been handed to the picker's result callback.
 */
public class ChooseVideoNotify {
}

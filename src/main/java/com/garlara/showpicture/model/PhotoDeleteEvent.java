/*
 * Event holder that carries only the position of the deleted photo.
 */
package com.garlara.showpicture.model;

/**
 * Posted by PhotoPickerPreviewActivity when the photo at position is deleted.
 */
public class PhotoDeleteEvent {
    public int position;

    public PhotoDeleteEvent(int position) {
        this.position = position;
    }
}

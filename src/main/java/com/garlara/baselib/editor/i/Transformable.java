/*
 * Position, scale, rotation and pivot access for an item that can be moved, resized and turned.
 */
package com.garlara.baselib.editor.i;

public interface Transformable {

    void setScale(float scale);

    float getScale();

    void setRotation(float rotation);

    void setX(float x);

    void setY(float y);

    float getRotation();

    float getPivotX();

    float getPivotY();

    void setScaleFactor(float scaleFactor);

}

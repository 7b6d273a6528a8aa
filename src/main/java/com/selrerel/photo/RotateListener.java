/*
 * Callback that receives one rotation step in degrees plus the centre point of the two touching
 * pointers.
 */
package com.selrerel.photo;

interface RotateListener {
    void onRotate(float deltaAngle, float x, float y);
}

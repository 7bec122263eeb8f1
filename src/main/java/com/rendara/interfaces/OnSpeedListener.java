package com.rendara.interfaces;

/**
 * Registered through LinkClient.addSpeedListener; the speed itself goes out as handler messages.
 */
public interface OnSpeedListener {
}

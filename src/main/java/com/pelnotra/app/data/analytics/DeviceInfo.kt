/*
 * Holds the device and screen details attached to every analytics payload.
 */
package com.pelnotra.app.data.analytics

data class DeviceInfo(
    val deviceId: String,
    val manufacturer: String,
    val model: String,
    val androidVersion: String,
    val sdkInt: Int,
    val screenWidth: Int,
    val screenHeight: Int
)

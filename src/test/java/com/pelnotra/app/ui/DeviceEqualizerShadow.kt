package com.pelnotra.app.ui

import android.media.audiofx.Equalizer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Optional
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEqualizer

/**
 * Robolectric's equalizer with a device's band capabilities: its five bands get their centre
 * frequencies and a level range of -15 dB to +15 dB (Robolectric's own reports zeros).
 */
@Implements(Equalizer::class)
class DeviceEqualizerShadow : ShadowEqualizer() {
    /**
     * The buffer holds the parameter id as an int at byte 0 and, for per-band queries, the band
     * index at byte 4, both in native order.
     */
    override fun getDefaultParameter(parameter: ByteBuffer): Optional<ByteBuffer> {
        // Reads through a duplicate so the caller's buffer keeps its own position and order.
        val param = parameter.duplicate().order(ByteOrder.nativeOrder())
        val value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder())
        return when (param.getInt(0)) {
            1 -> Optional.of(value.putShort(0, -1500).putShort(2, 1500)) // level range, millibels
            // Only band indices 0 to 4 exist: band 1 gives 230 000 mHz (230 Hz), and band 5
            // throws.
            3 -> Optional.of(value.putInt(0, listOf(60_000, 230_000, 910_000, 3_600_000, 14_000_000)[param.getInt(4)])) // centre, mHz
            else -> super.getDefaultParameter(parameter)
        }
    }
}

/*
 * Pins Utils' signal level, channel and distance conversions to worked values.
 */
package com.ralladex.wifi.discover.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void signalLevelsSpanMinus100ToMinus55Dbm() {
        // -101 lies below the range and gives 0; -55, the top, and anything above it, such as -30,
        // give the highest level, 5 - 1 = 4.
        assertEquals(0, Utils.calculateSignalLevel(-101, 5));
        assertEquals(2, Utils.calculateSignalLevel(-70, 5));
        assertEquals(4, Utils.calculateSignalLevel(-55, 5));
        assertEquals(4, Utils.calculateSignalLevel(-30, 5));
    }

    @Test
    public void channelsOfThe24And5GhzBands() {
        // In 2.4 GHz, channel 1 is 2412 and channels step by 5 MHz, so 2472 is 13; 2484 is off
        // that step but is 14. In 5 GHz, (5180 - 5000) / 5 = 36 and (5825 - 5000) / 5 = 165. 60480
        // lies in neither band and gives -1.
        assertEquals(1, Utils.convertFrequencyToChannel(2412));
        assertEquals(13, Utils.convertFrequencyToChannel(2472));
        assertEquals(14, Utils.convertFrequencyToChannel(2484));
        assertEquals(36, Utils.convertFrequencyToChannel(5180));
        assertEquals(165, Utils.convertFrequencyToChannel(5825));
        assertEquals(-1, Utils.convertFrequencyToChannel(60480));
    }

    @Test
    public void distanceFollowsFreeSpacePathLoss() {
        // 2437 MHz is channel 6. The second check is 6 dB weaker, a ratio of 10^(6/20) ≈ 1.995,
        // and 3.10 × 1.995 ≈ 6.18.
        assertEquals(3.10, Utils.calculateDistance(-50, 2437), 0.01);
        // 6 dB weaker is about twice as far
        assertEquals(6.18, Utils.calculateDistance(-56, 2437), 0.01);
    }
}

/*
 * Builds tiny GIF streams in memory and checks GifDecoder's load result codes, its frame count,
 * total duration and pixel colours. It also checks that frame lookup by index and by elapsed time
 * wraps around the animation. The helper writes a fixed header, then one block per frame whose
 * delay and single pixel come from the test's array, so each expected frame and time follows from
 * those numbers.
 */
package alpha.aquarium.hd.livewallpaper.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {

    /** A 1x1 GIF with a red and a blue entry, one frame a colour index and delay. */
    private static byte[] gif(int[][] frames) {
        // Each frames entry is {colour choice, delay}. The fixed header is written first, then one
        // block per frame, and a single byte closes the stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] header = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0xff, 0, 0, 0, 0, 0xff};
        for (int b : header) out.write(b);
        for (int[] frame : frames) {
            int delay = frame[1];
            // frame[1] goes straight into the delay byte. frame[0] only picks between two fixed
            // data bytes, 0 for one, anything else for the other.
            int[] block = {0x21, 0xf9, 4, 0, delay, 0, 0, 0,
                    0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0,
                    // LZW, minimum code size 2: clear, the index, end
                    2, 2, frame[0] == 0 ? 0x44 : 0x4c, 0x01, 0};
            for (int b : block) out.write(b);
        }
        out.write(0x3b);
        return out.toByteArray();
    }

    @Test
    public void decodesEveryFrameWithItsColourAndDelay() {
        GifDecoder decoder = new GifDecoder();
        // load returns 0 for a stream it decoded.
        assertEquals(0, decoder.load(new ByteArrayInputStream(gif(new int[][]{{0, 10}, {1, 5}}))));
        assertEquals(2, decoder.getFrameCount());
        // Delays 10 and 5 add up to the asserted 150 ms, so each delay unit counts as ten
        // milliseconds.
        assertEquals(150, decoder.getTotalDuration());
        // Frame 0 was built with colour choice 0 and frame 1 with choice 1, which fixes which
        // colour each pixel must have.
        assertEquals(Color.RED, decoder.getFrame(0).getPixel(0, 0));
        assertEquals(Color.BLUE, decoder.getFrame(1).getPixel(0, 0));
        // the index wraps around
        assertEquals(Color.RED, decoder.getFrame(2).getPixel(0, 0));
    }

    @Test
    public void theFrameAtATimeIsTheOneShownThen() {
        GifDecoder decoder = new GifDecoder();
        // frames of 100, 200 and 300 ms end at 100, 300 and 600
        decoder.load(new ByteArrayInputStream(gif(new int[][]{{0, 10}, {1, 20}, {0, 30}})));
        // 50 ms falls inside the first 100 ms frame, and assertSame requires the very bitmap
        // getFrame returns, not an equal copy.
        assertSame(decoder.getFrame(0), decoder.getFrameAtTime(50));
        // At exactly 100 ms the first frame has ended, so the boundary belongs to the next frame.
        assertSame(decoder.getFrame(1), decoder.getFrameAtTime(100));
        assertSame(decoder.getFrame(1), decoder.getFrameAtTime(150));
        assertSame(decoder.getFrame(2), decoder.getFrameAtTime(350));
        // 650 ms is past the 600 ms loop, and 650 mod 600 is 50, which lands in frame 0 again.
        assertSame(decoder.getFrame(0), decoder.getFrameAtTime(650));

        // delays of 0 leave the first frame standing
        decoder.load(new ByteArrayInputStream(gif(new int[][]{{1, 0}, {0, 0}})));
        // With every delay 0 the total duration is 0, and time 0 must still give frame 0 rather
        // than fail.
        assertSame(decoder.getFrame(0), decoder.getFrameAtTime(0));
    }

    @Test
    public void aStreamThatIsNoGifReportsAFormatError() {
        // Bytes without the GIF signature give code 1, and a null stream gives code 2.
        assertEquals(1, new GifDecoder().load(new ByteArrayInputStream("PNG....".getBytes())));
        assertEquals(2, new GifDecoder().load(null));
    }
}

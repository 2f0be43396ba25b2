/*
 * Decodes a GIF stream into a list of full-screen Android bitmaps with per-frame delays, so a
 * caller can ask for the frame shown at a given time. load resets state, reads the header and
 * global palette, then walks the blocks until the trailer. A graphic control extension sets
 * disposal, transparency and delay for the next image, and each image is LZW-decoded into palette
 * indices, drawn over the previous frame and stored. Read and format errors are recorded in status
 * rather than thrown, and the block loop stops once status is set. The LZW tables and index buffer
 * are reused across frames.
 */
package alpha.aquarium.hd.livewallpaper.service;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

public class GifDecoder {

    protected InputStream input;
    /**
     * 0 means success, 1 a format or read error, and 2 a null stream; load returns this value.
     */
    protected int status;

    protected int screenWidth;
    protected int screenHeight;
    protected boolean hasGlobalColorTable;
    protected int globalColorTableSize;
    protected int bgColorIndex;
    protected int pixelAspectRatio;

    /**
     * Each palette has 256 opaque ARGB entries whatever its declared size, so any index byte can
     * be looked up.
     */
    protected int[] globalColors;
    protected int[] localColors;

    protected int bgColor;
    protected int previousBgColor;
    /**
     * The palette for the frame being decoded: the local one when the frame has it, otherwise the
     * global one.
     */
    protected int[] activeColors;

    /**
     * 256 bytes hold the largest sub-block, since its length byte is at most 255.
     */
    protected byte[] blockBuffer = new byte[256];
    protected int blockSize = 0;

    /**
     * Graphic-control values for the next image. saveLastFrame resets them after each image, so
     * one extension affects only one frame.
     */
    protected int disposalMethod = 0;
    protected int lastDisposal = 0;
    protected boolean hasTransparency = false;
    protected int frameDelay = 0;
    protected int transparentIndex;

    protected int frameLeft;
    protected int frameTop;
    protected int frameWidth;
    protected int frameHeight;
    protected boolean hasLocalColorTable;
    protected int localColorTableSize;
    protected boolean interlaced;

    /**
     * indexPixels grows to fit the largest frame seen. The prefix and suffix tables hold the 4096
     * codes that 12-bit LZW allows, and the stack holds one more.
     */
    protected byte[] indexPixels;
    protected short[] codePrefix;
    protected byte[] codeSuffix;
    protected byte[] pixelStack;

    private class GifFrame {
        public GifFrame(Bitmap im, int del) {
            bitmap = im;
            delay = del;
        }

        public Bitmap bitmap;
        public int delay;
    }

    /**
     * GifFrame entries in file order. frameStartTimes holds the running total of delays in
     * milliseconds after each frame: delays of 100 and 200 give 100 and 300.
     */
    protected Vector frames;
    protected int frameCount;

    protected Vector frameStartTimes;
    protected int totalDuration;
    /**
     * Array copy of frameStartTimes, made at the end of readContents and searched by
     * getFrameAtTime.
     */
    protected Object frameTimes[];

    protected boolean hasError() {
        return status != 0;
    }

    // LZW-decodes the current frame's image data into palette indices
    protected void decodePixels() {
        int npix = frameWidth * frameHeight;

        if ((indexPixels == null) || (indexPixels.length < npix)) {
            indexPixels = new byte[npix];
        }

        if (codePrefix == null) {
            codePrefix = new short[4096];
        }
        if (codeSuffix == null) {
            codeSuffix = new byte[4096];
        }
        if (pixelStack == null) {
            pixelStack = new byte[4097];
        }

        int initialCodeSize;
        int clearCode;
        int initialCodeLength;
        int initialCodeMask;
        int code;

        initialCodeSize = readByte();
        // Codes below clearCode stand for literal palette indices. With a minimum code size of 2,
        // clearCode is 4, the end code is 5, the first free code is 6, codes start 3 bits wide and
        // the mask is 7.
        clearCode = 1 << initialCodeSize;
        int afterEndCode = clearCode + 1;
        int availCode = clearCode + 2;
        int oldCode = -1;
        int codeLength = initialCodeSize + 1;

        initialCodeLength = codeLength;
        int codeMask = (1 << codeLength) - 1;
        initialCodeMask = codeMask;

        for (code = 0; code < clearCode; ++code) {
            codePrefix[code] = 0;
            codeSuffix[code] = (byte) code;
        }

        int datum = 0;
        int bits = 0;
        int count = 0;
        int first = 0;
        int top = 0;
        int bi = 0;
        int pi;

        // Bytes are shifted into datum low bits first, and codes are taken from the bottom. Each
        // code expands into pixelStack in reverse order, and one pixel is popped on each pass
        // until npix pixels are written.
        for (pi = 0; pi < npix; ) {
            if (top == 0) {
                if (bits < codeLength) {
                    if (count == 0) {
                        count = readBlock();
                        // A zero-length or failed block ends the data early, and the pixels left
                        // over are filled with 0 below.
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    datum += (blockBuffer[bi] & 0xff) << bits;
                    bits += 8;
                    bi += 1;
                    count -= 1;
                    continue;
                }
                code = datum & codeMask;
                datum >>= codeLength;
                bits -= codeLength;

                // A code beyond the next free slot, or the end code, stops decoding.
                if ((code > availCode) || (code == afterEndCode)) {
                    break;
                }
                // A clear code resets the table to its starting width and forgets the previous
                // code.
                if (code == clearCode) {
                    codeLength = initialCodeLength;
                    codeMask = initialCodeMask;
                    availCode = clearCode + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear is a literal: it is output and kept as both the
                // previous code and the first byte.
                if (oldCode == -1) {
                    pixelStack[top] = codeSuffix[code];
                    oldCode = code;
                    first = oldCode;
                    top += 1;
                    continue;
                }
                int inCode = code;
                // A code not yet in the table must be the previous string plus its own first byte.
                // That byte is pushed first, and expansion continues from the previous code.
                if (code == availCode) {
                    pixelStack[top] = (byte) first;
                    top += 1;
                    code = oldCode;
                }
                // Follows the prefix chain down to a literal, pushing suffixes, so that first ends
                // up as the string's first byte.
                while (code > clearCode) {
                    pixelStack[top] = codeSuffix[code];
                    top += 1;
                    code = codePrefix[code];
                }
                first = codeSuffix[code] & 0xff;
                // Once 4096 codes are defined no more entries fit, so decoding of the frame stops.
                if (availCode >= 4096) {
                    break;
                }
                pixelStack[top] = (byte) first;
                top += 1;
                // The new table entry is the previous string plus the first byte of the current
                // one.
                codePrefix[availCode] = (short) oldCode;
                codeSuffix[availCode] = (byte) first;
                availCode += 1;
                // Codes widen when the next free code reaches a power of two: at 8 with mask 7,
                // the width becomes 4 bits and the mask 15. Growth stops at 4096.
                if (((availCode & codeMask) == 0) && (availCode < 4096)) {
                    codeLength++;
                    codeMask += availCode;
                }
                oldCode = inCode;
            }
            // Pops one pixel. No new code is read until top is back to 0.
            top -= 1;
            indexPixels[pi++] = pixelStack[top];
        }

        // Pixels that truncated data did not cover get index 0.
        while (pi < npix) {
            indexPixels[pi++] = 0;
        }
    }

    /**
     * Clears the counters, frame lists and palettes so that one decoder can load several streams.
     */
    protected void resetState() {

        status = 0;
        frameCount = 0;

        totalDuration = 0;
        frames = new Vector();
        frameStartTimes = new Vector();
        globalColors = null;
        localColors = null;
    }

    /**
     * Returns -1 at the end of the stream; an exception sets status 1 and returns 0.
     */
    protected int readByte() {
        int blockByte = 0;
        try {
            blockByte = input.read();
        } catch (Exception e) {
            status = 1;
        }
        return blockByte;
    }

    /**
     * Returns status, where 0 means success. A non-null stream is closed in every case, including
     * after an error.
     */
    public int load(InputStream in) {
        resetState();

        if (in != null) {
            input = in;
            readHeader();
            if (!hasError()) {
                readContents();
                if (frameCount < 0) {
                    status = 1;
                }
            }
        } else {
            status = 2;
        }
        try {
            in.close();
        } catch (Exception e) {
        }

        return status;
    }

    protected void readFrame() {
        // Image descriptor: position and size as little-endian shorts, then a packed byte holding
        // the local-table, interlace and table-size bits.
        frameLeft = readShort();
        frameTop = readShort();
        frameWidth = readShort();
        frameHeight = readShort();

        int bits = readByte();
        hasLocalColorTable = ((bits & 0x80) != 0);

        // The table size is 2 to the power of the low three bits plus one, so 7 gives 256.
        localColorTableSize = (int) Math.pow(2, (bits & 0x7) + 1);
        interlaced = ((bits & 0x40) != 0);

        int originalTransColor = 0;
        if (hasLocalColorTable) {
            localColors = readColorTable(localColorTableSize);
            activeColors = localColors;
        } else {
            activeColors = globalColors;
            // With no local table, a background index equal to the transparent index makes the
            // background colour transparent.
            if (bgColorIndex == transparentIndex) {
                bgColor = 0;
            }
        }

        // The transparent entry is set to 0 so composeFrame skips those pixels, since opaque
        // entries are never 0. The old value is restored after drawing because this may be the
        // global palette, which later frames share.
        if (hasTransparency && activeColors != null) {
            originalTransColor = activeColors[transparentIndex];
            activeColors[transparentIndex] = 0;
        }

        // A frame with no palette at all is a format error.
        if (activeColors == null) {
            status = 1;
        }

        if (hasError()) return;

        decodePixels();
        // Skips the rest of the image data, including its zero terminator, so the next read is a
        // block introducer.
        skipBlock();
        if (hasError()) return;

        // Counted before composeFrame, which expects frameCount to include the frame being built.
        frameCount++;

        currentBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
                Bitmap.Config.ARGB_4444);
        composeFrame();
        frames.addElement(new GifFrame(currentBitmap, frameDelay));
        // The delay is added before the time is stored, so each stored time is when that frame
        // ends.
        totalDuration += frameDelay;
        frameStartTimes.addElement(totalDuration);

        if (hasTransparency) {
            activeColors[transparentIndex] = originalTransColor;
        }

        saveLastFrame();
    }

    /**
     * Reads a length byte, then that many bytes into blockBuffer, looping over short reads. It
     * returns the number of bytes read. A block cut short by the end of the stream sets status 1,
     * and a length of 0 or -1 reads nothing.
     */
    protected int readBlock() {
        blockSize = readByte();
        int bytesRead = 0;
        if (blockSize > 0) {
            try {
                int result = 0;
                while (bytesRead < blockSize) {
                    result = input.read(blockBuffer, bytesRead,
                            blockSize - bytesRead);
                    if (result == -1) {
                        break;
                    }
                    bytesRead += result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bytesRead < blockSize) {
                status = 1;
            }
        }
        return bytesRead;
    }

    /**
     * Each entry is three bytes, red, green and blue, packed into an opaque ARGB int. If one read
     * returns fewer bytes than needed, status is set to 1 and null is returned.
     */
    protected int[] readColorTable(int ncolors) {
        int nbytes = 3 * ncolors;
        int[] colorTable = null;
        byte[] colorBytes = new byte[nbytes];
        int n = 0;
        try {
            n = input.read(colorBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (n < nbytes) {
            status = 1;
        } else {
            colorTable = new int[256];
            int i = 0;
            int j = 0;
            while (i < ncolors) {
                int r = colorBytes[j++] & 0xff;
                int g = colorBytes[j++] & 0xff;
                int b = colorBytes[j++] & 0xff;
                colorTable[i++] = (0xff << 24) | (r << 16) | (g << 8) | b;
            }
        }
        return colorTable;
    }

    /**
     * Dispatches on the block introducer: 0x2C is an image, 0x21 an extension and 0x3B the
     * trailer. Any other byte, including -1 at the end of the stream, sets status 1 and stops the
     * loop.
     */
    protected void readContents() {
        boolean done = false;
        while (!(done || hasError())) {
            int code = readByte();
            switch (code) {

                case 0x2C:
                    readFrame();
                    break;

                case 0x21:
                    code = readByte();
                    switch (code) {
                        case 0xf9:
                            readGraphicControl();
                            break;

                        // Application extension: the first 11 bytes of its first sub-block are the
                        // identifier. Only NETSCAPE2.0 is parsed, for its loop count.
                        case 0xff:
                            readBlock();
                            String app = "";
                            for (int i = 0; i < 11; i++) {
                                app += (char) blockBuffer[i];
                            }
                            if (app.equals("NETSCAPE2.0")) {
                                readNetscapeExtension();
                            } else
                                skipBlock();
                            break;

                        default:
                            skipBlock();
                            break;
                    }
                    break;

                case 0x3b:
                    done = true;
                    break;

                default:
                    status = 1;
            }
        }

        // Runs even after an error, so the frames read so far can still be looked up by time.
        frameTimes = frameStartTimes.toArray();
    }

    protected void readGraphicControl() {
        int packed;

        // Skips the block size byte. The packed byte holds disposal in bits 2 to 4 and the
        // transparency flag in bit 0.
        readByte();
        packed = readByte();

        disposalMethod = (packed & 0x1c) >> 2;
        // An unspecified disposal is treated as 1, which leaves the frame in place.
        if (disposalMethod == 0) {
            disposalMethod = 1;
        }
        hasTransparency = (packed & 1) != 0;

        // The delay is stored in hundredths of a second and converted to milliseconds, so 5
        // becomes 50.
        frameDelay = readShort() * 10;
        transparentIndex = readByte();

        // Block terminator.
        readByte();
    }

    protected void readHeader() {
        // Only the "GIF" prefix of the six-byte signature is checked, so both version strings are
        // accepted.
        String id = "";
        for (int i = 0; i < 6; i++) {
            id += (char) readByte();
        }
        if (!id.startsWith("GIF")) {
            status = 1;
            return;
        }

        readLogicalScreen();

        if (hasGlobalColorTable && !hasError()) {
            globalColors = readColorTable(globalColorTableSize);
            if (globalColors != null) {
                bgColor = globalColors[bgColorIndex];
            }
        }
    }

    protected void readLogicalScreen() {
        screenWidth = readShort();
        screenHeight = readShort();
        int packed = readByte();
        hasGlobalColorTable = (packed & 0x80) != 0;
        // Same size rule as the local table: 2 shifted left by the low three bits, so 7 gives 256.
        globalColorTableSize = (2 << (packed & 7));
        bgColorIndex = readByte();
        pixelAspectRatio = readByte();
    }

    /**
     * Read from the NETSCAPE2.0 extension, and stays 1 when that extension is absent.
     */
    protected int loopCount = 1;

    protected void readNetscapeExtension() {
        do {
            readBlock();
            // Sub-block id 1 carries a little-endian 16-bit loop count.
            if (blockBuffer[0] == 1) {
                int b1 = ((int) blockBuffer[1]) & 0xff;
                int b2 = ((int) blockBuffer[2]) & 0xff;
                loopCount = (b2 << 8) | b1;
            }
        } while ((blockSize > 0) && !hasError());
    }

    /**
     * Little-endian: the low byte comes first.
     */
    protected int readShort() {
        return readByte() | (readByte() << 8);
    }

    /**
     * Reads sub-blocks until the zero-length terminator or an error.
     */
    protected void skipBlock() {
        do {
            readBlock();
        } while ((blockSize > 0) && !hasError());
    }

    public int getTotalDuration() {
        return this.totalDuration;
    }

    /**
     * n wraps modulo the frame count, so with 3 frames, 4 returns frame 1. Returns null when no
     * frame was decoded.
     */
    public Bitmap getFrame(int n) {
        if (frameCount <= 0)
            return null;
        int frame = n % frameCount;
        GifFrame tt = (GifFrame) frames.elementAt(frame);
        return tt.bitmap;
    }

    /**
     * The time in milliseconds wraps over the total, and binarySearch finds the first frame that
     * ends after it. With delays of 100 and 200 the end times are 100 and 300: time 50 gives
     * insertion point 0, so frame 0; time 100 matches index 0, so frame 1; time 250 gives
     * insertion point 1, so frame 1.
     */
    public Bitmap getFrameAtTime(int time) {
        if (time < 0)
            return null;

        // Delays that are all 0 make no timeline; the first frame stands.
        if (totalDuration == 0)
            return getFrame(0);
        time %= totalDuration;

        int index = Arrays.binarySearch(frameTimes, time);
        return getFrame(index < 0 ? -index - 1 : index + 1);
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * An out-of-range n is ignored.
     */
    public void setFrame(int n, Bitmap im) {
        if ((n >= 0) && (n < frameCount)) {
            ((GifFrame) frames.elementAt(n)).bitmap = im;
        }
    }

    protected int lastLeft, lastTop, lastWidth, lastHeight;
    protected Bitmap previousFrame;
    protected Bitmap currentBitmap;

    /**
     * Keeps the finished frame's disposal, rectangle, bitmap and background so composeFrame can
     * apply them to the next frame.
     */
    protected void saveLastFrame() {
        lastDisposal = disposalMethod;
        lastLeft = frameLeft;
        lastTop = frameTop;
        lastWidth = frameWidth;
        lastHeight = frameHeight;

        previousFrame = currentBitmap;
        previousBgColor = bgColor;

        disposalMethod = 0;
        hasTransparency = false;
        frameDelay = 0;
        localColors = null;
    }

    protected void composeFrame() {
        // Starts from all-zero, fully transparent pixels, so with no previous disposal the frame
        // is drawn on a blank canvas.
        int[] dest = new int[screenWidth * screenHeight];

        if (lastDisposal > 0) {
            // Restore-to-previous: frameCount already counts the current frame, so n is frameCount
            // minus 2, and frame n-1 is used when n is above 0. The fourth frame uses frame 1,
            // while the second and third start from blank.
            if (lastDisposal == DISPOSAL_PREVIOUS) {
                int n = frameCount - 2;
                if (n > 0) {
                    previousFrame = getFrame(n - 1);
                } else {
                    previousFrame = null;
                }
            }

            if (previousFrame != null) {
                previousFrame.getPixels(dest, 0, screenWidth, 0, 0, screenWidth,
                        screenHeight);
                // Restore-to-background clears the previous frame's rectangle to its background
                // colour, or to transparent when the current frame uses transparency.
                if (lastDisposal == DISPOSAL_BACKGROUND) {
                    int c = 0;
                    if (!hasTransparency) {
                        c = previousBgColor;
                    }
                    // Clipped to the screen like the frame's own rows below.
                    for (int y = 0; y < lastHeight && lastTop + y < screenHeight; y++) {
                        int n1 = (lastTop + y) * screenWidth + lastLeft;
                        int n2 = Math.min(n1 + lastWidth, (lastTop + y + 1) * screenWidth);
                        for (int i = n1; i < n2; i++) {
                            dest[i] = c;
                        }
                    }
                }
            }
        }

        // interlaced images store rows in four passes
        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < frameHeight; i++) {
            int line = i;
            if (interlaced) {
                if (iline >= frameHeight) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += frameTop;

            // Rows below the screen are dropped, and each row is cut at the right edge of the
            // screen.
            if (line < screenHeight) {
                int k = line * screenWidth;
                int dx = k + frameLeft;
                int dlim = dx + frameWidth;
                if ((k + screenWidth) < dlim) {
                    dlim = k + screenWidth;
                }
                int sx = i * frameWidth;
                while (dx < dlim) {

                    int index = ((int) indexPixels[sx++]) & 0xff;
                    int c = activeColors[index];
                    // Zero marks the transparent entry, so whatever the disposal step left shows
                    // through.
                    if (c != 0) {
                        dest[dx] = c;
                    }
                    dx++;
                }
            }
        }

        currentBitmap = Bitmap.createBitmap(dest, screenWidth, screenHeight,
                Bitmap.Config.ARGB_4444);
    }

    /**
     * GIF disposal codes; code 1, leave in place, needs no constant here.
     */
    final static int DISPOSAL_BACKGROUND = 2;
    final static int DISPOSAL_PREVIOUS = 3;
}

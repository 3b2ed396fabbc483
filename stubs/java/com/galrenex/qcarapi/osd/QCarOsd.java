/*
 * Stand-in for the car-recorder board's on-screen display (com.galrenex.qcarapi.osd.QCarOsd of the
 * board's libraries, which draws text into the camera frames in hardware). This plain stand-in keeps
 * the font, colour and text lines that the app sets; it draws nothing.
 */
package com.galrenex.qcarapi.osd;

public class QCarOsd {

    private static final int MAX_LINES = 4;

    private String fontPath;
    private int fontSize;
    private int colorY;
    private int colorU;
    private int colorV;
    private final String[] lines = new String[MAX_LINES];
    private final int[] lineChannels = new int[MAX_LINES];
    private final int[][] linePositions = new int[MAX_LINES][2];
    private boolean initialized;

    /**
     * fontPath is the path of a TrueType font as bytes; fontSize is the board's size step.
     */
    public synchronized int initOsd(byte[] fontPath, int fontSize) {
        if (fontPath == null || fontSize <= 0) {
            return -1;
        }
        this.fontPath = new String(fontPath);
        this.fontSize = fontSize;
        initialized = true;
        return 0;
    }

    /**
     * Colour as Y, U and V values (0..255).
     */
    public synchronized int setOsdColor(int y, int u, int v) {
        if (!initialized) {
            return -1;
        }
        colorY = y;
        colorU = u;
        colorV = v;
        return 0;
    }

    /**
     * Sets text line `line` at (x, y) on the frames of `channel`; channel -1 shows it on no channel.
     */
    public synchronized int setOsd(int line, byte[] text, int channel, int x, int y) {
        if (!initialized || line < 0 || line >= MAX_LINES) {
            return -1;
        }
        lines[line] = text == null ? null : new String(text);
        lineChannels[line] = channel;
        linePositions[line][0] = x;
        linePositions[line][1] = y;
        return 0;
    }

    public synchronized int deinitOsd() {
        if (!initialized) {
            return -1;
        }
        initialized = false;
        for (int i = 0; i < MAX_LINES; i++) {
            lines[i] = null;
        }
        return 0;
    }
}

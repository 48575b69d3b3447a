/*
 * Stand-in for the Motorola full-screen canvas (com.hellomoto.fullscreen.FullCn), an outside
 * library that no registry serves. Written from its callers only: a MIDP Canvas that hands each
 * raw key code, unchanged, to the KEYPRESSED/KEYRELEASED hooks that GameCanvas overrides.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {

    protected void keyPressed(int keyCode) {
        KEYPRESSED(keyCode);
    }

    protected void keyReleased(int keyCode) {
        KEYRELEASED(keyCode);
    }

    public void KEYPRESSED(int keyCode) {
    }

    public void KEYRELEASED(int keyCode) {
    }
}

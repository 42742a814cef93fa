/*
 * Starts the game on the desktop: a 1280 by 720 window titled DorbeMex runs a new DorbeMex through
 * the LWJGL3 backend, whose constructor blocks main until the window closes.
 */
package dorbemex.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import dorbemex.game.DorbeMex;

/**
 * Starts DorbeMex in a desktop window.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("DorbeMex");
        config.setWindowedMode(1280, 720);
        new Lwjgl3Application(new DorbeMex(), config);
    }
}

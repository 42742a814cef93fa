/*
 * Common lifecycle for menus: show, resize, update, draw, dispose.
 */
package dorbemex.ui.menus;

public interface Menu {
    void show();
    void resize(int width, int height);
    void update(float delta);
    void draw();
    void dispose();
}

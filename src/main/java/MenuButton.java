/*
 * A focusable menu item that latches a pressed flag when a key or pointer activates it. The owning
 * menu checks isPressed after handleKey and calls release once it has acted.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MenuButton extends MenuItem {
  private boolean pressed = false;

  public MenuButton(Owner owner, int x, int y, int textId, Font2 font) {
    super(owner, x, y, textId, font);
    this.setFocusable(true);
  }

  public void paint(Graphics graphics, int x, int y) {
    super.paint(graphics, x, y);
  }

  public final void paint(Graphics graphics, int x, int y, boolean focused) {
    super.paint(graphics, x, y, focused);
  }

  /**
   * Disabled buttons handle nothing. Keys mapped to -5 or -6, fire, or right press the button; up
   * and down deselect it and report handled; other keys are not handled.
   */
  public final boolean handleKey(int key) {
    if (!this.isEnabled()) {
      return false;
    } else {
      if (DisplayConfig.mapKey(key) != -5 && DisplayConfig.mapKey(key) != -6 && DisplayConfig.getGameAction(key) != Canvas.RIGHT && DisplayConfig.getGameAction(key) != Canvas.FIRE) {
        if (DisplayConfig.getGameAction(key) == Canvas.UP || DisplayConfig.getGameAction(key) == Canvas.DOWN) {
          this.setSelected(false);
          return true;
        }
      } else {
        this.pressed = true;
        return true;
      }

      return false;
    }
  }

  public final void release() {
    this.pressed = false;
  }

  public final boolean isPressed() {
    return this.pressed;
  }

  /**
   * Type 0 makes GameMenu show the left soft key while this button has focus.
   */
  public final int getCommandType() {
    return 0;
  }

  public final boolean handlePointer(int x, int y) {
    if (super.handlePointer(x, y)) {
      this.pressed = true;
      return true;
    } else {
      return false;
    }
  }
}

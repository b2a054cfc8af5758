/*
 * Declares callbacks for key, character, touch, mouse, scroll and gamepad input. An implementation
 * receives each event as its own call, and every method returns a boolean.
 */
package com.badlogic.gdx;

public interface InputProcessor {

	public boolean keyDown (int keycode);

	public boolean keyUp (int keycode);

	public boolean keyTyped (char character);

	public boolean touchDown (int x, int y, int pointer, int button);

	public boolean touchUp (int x, int y, int pointer, int button);

	public boolean touchDragged (int x, int y, int pointer);

	public boolean mouseMoved (int x, int y);

	public boolean scrolled (float amountX, float amountY);

	public boolean gamepadButtonDown (int gamepadIndex, int buttonIndex);

	public boolean gamepadButtonUp (int gamepadIndex, int buttonIndex);

	public boolean gamepadStickMoved (int gamepadIndex, int stickIndex, float x, float y);
}

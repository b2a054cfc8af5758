/*
 * Describes one gamepad binding, either a button number or a POV hat direction, and tests incoming
 * controller input against it. It round-trips through a semicolon-separated string of type, code
 * and POV direction. A string that does not split into exactly three parts parses as a button with
 * code -1 and a center direction.
 */
package gampad;

import com.badlogic.gdx.controllers.PovDirection;

import utils.XMLUtils;

public class GamepadCode {

	public static enum Type {
		Button, POV
	}

	public final Type type;
	public final int  code;
	public final PovDirection povDirection;

	public GamepadCode(Type type, int code, PovDirection povDirection) {
		this.type = type;
		this.code = code;
		this.povDirection = povDirection;
	}

	/**
	 * Only the type and code are compared; povDirection plays no part for buttons.
	 */
	public boolean equalsButton(int c) {
		if(type == Type.Button && code == c) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A cardinal binding also matches the two diagonals next to it. An east binding accepts east,
	 * northEast and southEast, but a northEast binding accepts only northEast.
	 */
	public boolean equalsPOV(int c, PovDirection pd) {
		if(type == Type.POV && code == c) {
			if(povDirection == pd) {
				return true;
			} else {
				if(povDirection == PovDirection.east && (pd == PovDirection.northEast || pd == PovDirection.southEast)) {
					return true;
				} else if(povDirection == PovDirection.west && (pd == PovDirection.northWest || pd == PovDirection.southWest)) {
					return true;
				} else if(povDirection == PovDirection.north && (pd == PovDirection.northWest || pd == PovDirection.northEast)) {
					return true;
				} else if(povDirection == PovDirection.south && (pd == PovDirection.southWest || pd == PovDirection.southEast)) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	public String serialize() {
		return new StringBuilder().append(XMLUtils.serializeEnum(type)).append(";").append(XMLUtils.serializeInteger(code)).append(";").append(XMLUtils.serializeEnum(povDirection)).toString();
	}

	public static GamepadCode parse(String value) {
		String[] parts = value.split(";");
		if(parts.length != 3) {
			return new GamepadCode(Type.Button, -1, PovDirection.center);
		}
		// Each part is parsed with its own fallback value: Button for the type, -1 for the code
		// and center for the direction.
		Type type = XMLUtils.parseEnum(Type.class, parts[0], Type.Button);
		int code = XMLUtils.parseInteger(parts[1], -1);
		PovDirection povDirection = XMLUtils.parseEnum(PovDirection.class, parts[2], PovDirection.center);
		return new GamepadCode(type, code, povDirection);
	}

}

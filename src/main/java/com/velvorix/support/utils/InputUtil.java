package com.velvorix.support.utils;

import android.view.KeyEvent;

/**
 * Turns Android key codes into the characters of a US keyboard, with Shift selecting the upper
 * symbol. A key not listed gives a one-char string holding '\0', never an empty string.
 */
public class InputUtil {

	/**
	 * 根据按键码和Shift状态转换成对应的字符串
	 * 
	 * @param keyEvent
	 * @param isPressShift
	 * @return
	 */
	public static String getKeyCodeString(KeyEvent keyEvent, boolean isPressShift) {

		int keyCode = keyEvent.getKeyCode();
		LogUtil.d("keyCode = " + keyCode);
		char ch = '\0';
		String content = "";
		if (keyCode == 68) {
			if ((isPressShift == false))
				ch = '`';
			else {
				ch = '~';
			}
		} else if ((keyCode >= 7) && (keyCode <= 16)) {
			if ((isPressShift == false)) {
				// Digit keys 7..16 map to '0'..'9': 7 + 41 = 48 = '0'.
				ch = (char) (keyCode + 41);
			} else {
				switch (keyCode) {
				case 7:
					ch = ')';
					break;
				case 8:
					ch = '!';
					break;
				case 9:
					ch = '@';
					break;
				case 10:
					ch = '#';
					break;
				case 11:
					ch = '$';
					break;
				case 12:
					ch = '%';
					break;
				case 13:
					ch = '^';
					break;
				case 14:
					ch = '&';
					break;
				case 15:
					ch = '*';
					break;
				case 16:
					ch = '(';
				}

			}

		} else if (keyCode == 69) {
			if (isPressShift == false)
				ch = '-';
			else {
				ch = '_';
			}
		} else if (keyCode == 70) {
			if (isPressShift == false)
				ch = '=';
			else {
				ch = '+';
			}
		} else if ((29 <= keyCode) && (keyCode <= 54)) {
			// For letter keys 29..54, adding 68 gives 'a'..'z' (29 → 97 'a') and adding 36 gives
			// 'A'..'Z' (29 → 65 'A').
			if (isPressShift == false)
				ch = (char) (keyCode + 68);
			else
				ch = (char) (keyCode + 36);
		} else if (keyCode == 71) {
			if (isPressShift == false)
				ch = '[';
			else {
				ch = '{';
			}
		} else if (keyCode == 72) {
			if (isPressShift == false)
				ch = ']';
			else {
				ch = '}';
			}
		} else if (keyCode == 74) {
			if (isPressShift == false)
				ch = ';';
			else {
				ch = ':';
			}
		} else if (keyCode == 75) {
			if (isPressShift == false)
				ch = '\'';
			else {
				ch = '"';
			}
		} else if (keyCode == 73) {
			if (isPressShift == false)
				ch = '\\';
			else {
				ch = '|';
			}
		} else if (keyCode == 55) {
			if (isPressShift == false)
				ch = ',';
			else {
				ch = '<';
			}
		} else if (keyCode == 56) {
			if (isPressShift == false)
				ch = '.';
			else {
				ch = '>';
			}
		} else if (keyCode == 76) {
			if (isPressShift == false)
				ch = '/';
			else {
				ch = '?';
			}
		} else if (keyCode == 66) {
			// Enter, Delete and Space ignore Shift. Delete yields the control char '\b' rather
			// than removing text.
			ch = '\n';
		} else if (keyCode == 67) {
			ch = '\b';
		} else if (keyCode == 62) {
			ch = ' ';
		}

		content = new String(new char[] { ch });

		return content;
	}
}

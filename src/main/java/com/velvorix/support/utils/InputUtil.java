/*
 * Converts a key code and a shift flag into a one-character string: digits, letters and common
 * punctuation give their plain or shifted character, while Enter, Del and Space give '\n', '\b'
 * and ' '. Letters and unshifted digits are worked out by arithmetic on the key code, and every
 * other mapped key is matched one by one.
 */
package com.velvorix.support.utils;

import android.view.KeyEvent;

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
		// Every key code is logged at debug level before it is mapped.
		LogUtil.d("keyCode = " + keyCode);
		char ch = '\0';
		if (keyCode == KeyEvent.KEYCODE_GRAVE) {
			if ((isPressShift == false))
				ch = '`';
			else {
				ch = '~';
			}
		} else if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) {
			if ((isPressShift == false)) {
				// KEYCODE_0 to KEYCODE_9 are 7 to 16, so adding 41 gives 48 to 57, the characters
				// '0' to '9'; for example, 7 + 41 = 48 = '0'.
				ch = (char) (keyCode + 41);
			} else {
				// Shift gives the symbol on the same key, so Shift with KEYCODE_2 gives '@'.
				switch (keyCode) {
				case KeyEvent.KEYCODE_0:
					ch = ')';
					break;
				case KeyEvent.KEYCODE_1:
					ch = '!';
					break;
				case KeyEvent.KEYCODE_2:
					ch = '@';
					break;
				case KeyEvent.KEYCODE_3:
					ch = '#';
					break;
				case KeyEvent.KEYCODE_4:
					ch = '$';
					break;
				case KeyEvent.KEYCODE_5:
					ch = '%';
					break;
				case KeyEvent.KEYCODE_6:
					ch = '^';
					break;
				case KeyEvent.KEYCODE_7:
					ch = '&';
					break;
				case KeyEvent.KEYCODE_8:
					ch = '*';
					break;
				case KeyEvent.KEYCODE_9:
					ch = '(';
				}

			}

		} else if (keyCode == KeyEvent.KEYCODE_MINUS) {
			if (isPressShift == false)
				ch = '-';
			else {
				ch = '_';
			}
		} else if (keyCode == KeyEvent.KEYCODE_EQUALS) {
			if (isPressShift == false)
				ch = '=';
			else {
				ch = '+';
			}
		} else if ((KeyEvent.KEYCODE_A <= keyCode) && (keyCode <= KeyEvent.KEYCODE_Z)) {
			// KEYCODE_A to KEYCODE_Z are 29 to 54, so adding 68 gives 'a' to 'z' (29 + 68 = 97 =
			// 'a') and adding 36 gives 'A' to 'Z' (29 + 36 = 65 = 'A').
			if (isPressShift == false)
				ch = (char) (keyCode + 68);
			else
				ch = (char) (keyCode + 36);
		} else if (keyCode == KeyEvent.KEYCODE_LEFT_BRACKET) {
			if (isPressShift == false)
				ch = '[';
			else {
				ch = '{';
			}
		} else if (keyCode == KeyEvent.KEYCODE_RIGHT_BRACKET) {
			if (isPressShift == false)
				ch = ']';
			else {
				ch = '}';
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEMICOLON) {
			if (isPressShift == false)
				ch = ';';
			else {
				ch = ':';
			}
		} else if (keyCode == KeyEvent.KEYCODE_APOSTROPHE) {
			if (isPressShift == false)
				ch = '\'';
			else {
				ch = '"';
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACKSLASH) {
			if (isPressShift == false)
				ch = '\\';
			else {
				ch = '|';
			}
		} else if (keyCode == KeyEvent.KEYCODE_COMMA) {
			if (isPressShift == false)
				ch = ',';
			else {
				ch = '<';
			}
		} else if (keyCode == KeyEvent.KEYCODE_PERIOD) {
			if (isPressShift == false)
				ch = '.';
			else {
				ch = '>';
			}
		} else if (keyCode == KeyEvent.KEYCODE_SLASH) {
			if (isPressShift == false)
				ch = '/';
			else {
				ch = '?';
			}
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			ch = '\n';
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			ch = '\b';
		} else if (keyCode == KeyEvent.KEYCODE_SPACE) {
			ch = ' ';
		}

		// A key that matches no branch keeps '\0', so the result is then a one-character string
		// holding '\0', not an empty string.
		return new String(new char[] { ch });
	}
}

// Stand-in for the Bukkit API, which no registry here serves: only what ClearChat and the stand-in server call.
package org.bukkit;

public enum ChatColor {
	DARK_GRAY('8'), BLUE('9'), GRAY('7'), GREEN('a'), RED('c'), BOLD('l'), ITALIC('o');

	public static final char COLOR_CHAR = '\u00a7';

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "" + COLOR_CHAR + code;
	}

	/** Turns altColorChar followed by a colour or format code into the section sign and that code. */
	public static String translateAlternateColorCodes(char altColorChar, String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length - 1; i++) {
			if (chars[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(chars[i + 1]) >= 0) {
				chars[i] = COLOR_CHAR;
				chars[i + 1] = Character.toLowerCase(chars[i + 1]);
			}
		}
		return new String(chars);
	}
}

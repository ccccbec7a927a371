// Stand-in for the Bukkit API.
package org.bukkit;

public enum ChatColor {
    RESET;

    private static final String CODES = "0123456789abcdefklmnor";

    @Override
    public String toString() {
        return "§r";
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
                chars[i] = '§';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    /**
     * A null text throws here, where Bukkit's stripColor returns null.
     */
    public static String stripColor(String text) {
        return text.replaceAll("(?i)§[" + CODES + "]", "");
    }
}

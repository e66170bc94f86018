/*
 * Null-safe string checks and a case-insensitive similarity score built on the Levenshtein edit
 * distance.
 */
package mobi.zallefen.utils;

public class PAStringUtils {

    public static boolean isEmptyString(String string) {
        // Whitespace counts as content: a single space is not empty.
        return string == null || string.length() == 0;
    }

    /**
     * Similarity of two texts from 0 (nothing alike) to 1 (equal, ignoring case), by the edit
     * distance relative to the longer text. A null text counts as empty.
     */
    public static double similarity(String first, String second) {
        String longer = first == null ? "" : first.toLowerCase();
        String shorter = second == null ? "" : second.toLowerCase();
        if (longer.length() < shorter.length()) {
            String swap = longer;
            longer = shorter;
            shorter = swap;
        }
        // Both texts empty counts as equal, and returning early avoids dividing by zero.
        if (longer.length() == 0) {
            return 1.0;
        }
        // Example: abc and abd differ by one edit, giving (3 - 1) / 3, about 0.67.
        return (longer.length() - editDistance(longer, shorter)) / (double) longer.length();
    }

    private static int editDistance(String first, String second) {
        // Keeps a single row: costs[j] is the distance between the current prefix of first and the
        // first j characters of second, and previous holds the diagonal value from the row before.
        int[] costs = new int[second.length() + 1];
        for (int j = 0; j <= second.length(); j++) {
            costs[j] = j;
        }
        for (int i = 1; i <= first.length(); i++) {
            int previous = costs[0];
            costs[0] = i;
            for (int j = 1; j <= second.length(); j++) {
                int current = costs[j];
                int substitution = previous + (first.charAt(i - 1) == second.charAt(j - 1) ? 0 : 1);
                costs[j] = Math.min(Math.min(costs[j] + 1, costs[j - 1] + 1), substitution);
                previous = current;
            }
        }
        return costs[second.length()];
    }
}

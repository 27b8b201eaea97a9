/*
 * Holds the description of one option as plain public fields that a source fills in and callers
 * read directly. The constraint field holds one of the nested range types, a list of allowed
 * values, or null when the option has no constraint. Each range keeps its bounds and step as final
 * values, so it cannot change after it is built.
 */
package SK.almevik.morena;

/**
 * Describes one option of an image source: its names, value type, unit, size in bytes,
 * capabilities and constraint (a range, a list of values or null).
 */
public class MorenaOptionsDescriptor {
    public String name;
    public String title;
    public String description;
    public int type;
    public int unit;
    public int size;
    public int cap;
    /**
     * The tests read an IntRange or DoubleRange here, and a descriptor's text shows a word list
     * such as { 1, 8, 16}.
     */
    public Object constraint;

    /**
     * A range of integer values from min to max in steps of quant (0: any step).
     */
    public static class IntRange {
        public final int min;
        public final int max;
        public final int quant;

        public IntRange(int min, int max, int quant) {
            this.min = min;
            this.max = max;
            this.quant = quant;
        }

        /**
         * Bounds 1, 8 and step 1 print as [1..8 step 1].
         */
        public String toString() {
            return "[" + min + ".." + max + " step " + quant + "]";
        }
    }

    /**
     * A range of real values from min to max in steps of quant (0: any step).
     */
    public static class DoubleRange {
        public final double min;
        public final double max;
        public final double quant;

        public DoubleRange(double min, double max, double quant) {
            this.min = min;
            this.max = max;
            this.quant = quant;
        }

        /**
         * Doubles print with a fraction, so a 1 to 1200 range in steps of 1 shows as [1.0..1200.0
         * step 1.0].
         */
        public String toString() {
            return "[" + min + ".." + max + " step " + quant + "]";
        }
    }
}

package darwin.quotes.creator.util;

/**
 * Values shared between the screens.
 */
public class Constant {

    /**
     * Where Preview was opened from: 0 after saving in the editor, 1 from the creations list.
     */
    public static int from = 0;

    /**
     * Assets folder that holds the typography stickers.
     */
    public static String typosticker = "typo";

    /**
     * Font names; each one is the file assets/fonts/<name>.ttf.
     */
    public static String[] font = {"DejaVuSans", "DejaVuSerif", "DejaVuSansMono"};

    /**
     * The font last chosen in the editor's font dialog.
     */
    public static String fontname = font[0];
}

/*
 * Creates the dialog and centres it on the screen before showing it.
 */
package alrivio;

import java.awt.Dimension;
import java.awt.Toolkit;

public class Main {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        NewJDialog dialog = new NewJDialog(null, true);
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // The cast binds before the division, so integer halves are used: on a 1920x1080 screen
        // with a 400x300 dialog, x is 760 and y is 390.
        int y = (int) dim.getHeight() / 2 - dialog.getHeight() / 2;
        int x = (int) dim.getWidth() / 2 - dialog.getWidth() / 2;
        dialog.setLocation(x, y);

        dialog.setVisible(true);
    }
}

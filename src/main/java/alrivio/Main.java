package alrivio;

import java.awt.Dimension;
import java.awt.Toolkit;

public class Main {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Modal dialog, so setVisible below blocks until it is closed.
        NewJDialog tmp = new NewJDialog(null, true);
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the dialog: screen height 1080, dialog height 300 gives y = 540 - 150 = 390.
        int y = (int) dim.getHeight() / 2 - tmp.getHeight() / 2;
        int x = (int) dim.getWidth() / 2 - tmp.getWidth() / 2;
        tmp.setLocation(x, y);

        tmp.setVisible(true);
    }
}

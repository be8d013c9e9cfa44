package bit.lsi.sar.nsg.swing;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Shows a program's main frame on the event dispatch thread.
 */
public class SwingConsole {

	/**
	 * Sizes the frame, makes closing it end the program and shows it; the frame keeps its own
	 * title.
	 */
	public static void run(final JFrame f, final int width, final int height) {
		// Returns at once; the frame appears when the event thread runs this.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				f.setSize(width, height);
				f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				f.setVisible(true);
			}
		});
	}
}

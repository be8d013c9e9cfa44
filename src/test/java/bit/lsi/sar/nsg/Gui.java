/*
 * Helpers for Swing tests. They zip a folder tree into a temporary archive, run code on the event
 * dispatch thread and wait for it, and search component trees. They also poll for the modal
 * dialogs and files the program produces. Each poll waits up to 200 rounds of 50 ms, ten seconds
 * in all.
 */
package bit.lsi.sar.nsg;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Test helpers: the example archive, running on the event thread, finding components and answering
 * the modal dialogs the program opens.
 */
public class Gui {

	/**
	 * Zips the folder, with the folder entries the reader looks for, into a temporary archive.
	 */
	public static File archive(File dir) throws IOException {
		File zip = File.createTempFile("nsg", ".zip");
		zip.deleteOnExit();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Each child of dir is treated as a folder, and only its direct files are zipped, one
			// level deep.
			for (File sub : dir.listFiles()) {
				// The trailing slash marks a directory entry.
				out.putNextEntry(new ZipEntry(sub.getName() + "/"));
				for (File f : sub.listFiles()) {
					out.putNextEntry(new ZipEntry(sub.getName() + "/" + f.getName()));
					out.write(Files.readAllBytes(f.toPath()));
				}
			}
		}
		return zip;
	}

	public static File example() throws IOException {
		return archive(new File("example"));
	}

	/**
	 * Runs the callable on the event thread and blocks until it finishes; a checked exception it
	 * throws is caught there and rethrown on the calling thread with its own type.
	 */
	public static <T> T onEdt(final Callable<T> c) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(c.call());
				} catch (Exception e) {
					failure.set(e);
				}
			}
		});
		if (failure.get() != null) throw failure.get();
		return result.get();
	}

	public static void onEdt(final Runnable r) throws Exception {
		// invokeAndWait reports a failure inside r as an InvocationTargetException.
		SwingUtilities.invokeAndWait(r);
	}

	public static <T extends Component> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The search is depth first, root before its children, so the earlier matches are outer or
		// earlier components.
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof Container) {
			for (Component c : ((Container) root).getComponents()) found.addAll(all(c, type));
		}
		return found;
	}

	public static AbstractButton button(Component root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class)) {
			if (text.equals(b.getText())) return b;
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Waits for a modal dialog the program opened, up to ten seconds.
	 */
	public static JDialog awaitDialog() throws Exception {
		for (int i = 0; i < 200; i++) {
			JDialog d = onEdt(new Callable<JDialog>() {
				public JDialog call() {
					// The first showing dialog in getWindows order is taken; each probe runs on
					// the event thread.
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
					}
					return null;
				}
			});
			if (d != null) return d;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	public static void click(final JDialog d, final String text) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				button(d, text).doClick();
			}
		});
	}

	/**
	 * Answers the next file dialog with the given file.
	 */
	public static void chooseFile(final File f) throws Exception {
		final JDialog d = awaitDialog();
		onEdt(new Runnable() {
			public void run() {
				// approveSelection answers as the dialog's approve button would.
				JFileChooser chooser = all(d, JFileChooser.class).get(0);
				chooser.setSelectedFile(f);
				chooser.approveSelection();
			}
		});
	}

	/**
	 * Waits up to ten seconds for the program to write the file.
	 */
	public static void awaitFile(File f) throws Exception {
		// Polls while the file is still empty. The empty task then waits for the event thread to
		// finish whatever it queued while writing.
		for (int i = 0; i < 200 && f.length() == 0; i++) Thread.sleep(50);
		onEdt(new Runnable() {
			public void run() {
			}
		});
	}

	public static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}
}

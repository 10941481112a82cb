package de.fenvarex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Findet und bedient für die Fenstertests die Komponenten ihrer Fenster auf dem Swing-Thread. */
public final class WindowDriver {
	private WindowDriver() {}

	/** Alle Komponenten des Typs im Container, in der Tiefe. */
	@SuppressWarnings("unchecked")
	public static <T> List<T> find(Container c, Class<? super T> type) {
		List<T> ret = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				ret.add((T) k);
			// The search is depth-first, parent before children, and a match is still searched
			// inside; tests index the result by this order.
			if (k instanceof Container)
				ret.addAll(find((Container) k, type));
		}
		return ret;
	}

	public static AbstractButton button(Container c, String text) {
		// Takes the first button in that order whose text is equal, case included.
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	public static <T> T named(Container c, String name, Class<T> type) {
		for (Component k : find(c, Component.class))
			if (name.equals(k.getName()))
				return type.cast(k);
		throw new AssertionError("no component " + name);
	}

	/** Das sichtbare Fenster des Typs, oder null. */
	public static Window showing(Class<? extends Window> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return w;
		return null;
	}

	/** Fragt (auf dem Swing-Thread) nach, bis der Wert da ist. */
	public static <T> T await(Callable<T> what) throws Exception {
		AtomicReference<T> ret = new AtomicReference<>();
		// At most 200 polls 50 ms apart, about 10 seconds. A null result means not yet, so a
		// condition reports false as null. An exception ends the wait at once.
		for (int i = 0; i < 200 && ret.get() == null; i++) {
			onEdt(() -> {
				try {
					ret.set(what.call());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			if (ret.get() == null)
				Thread.sleep(50);
		}
		if (ret.get() == null)
			throw new AssertionError("timed out");
		return ret.get();
	}

	public static void onEdt(Runnable r) throws Exception {
		// invokeAndWait throws if it is called on the Swing thread itself.
		SwingUtilities.invokeAndWait(r);
	}
}

package com.obmenix.isxc.widgetutils.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

import com.obmenix.isxc.logging.Logger;

/**
 * Drives the running workbench's display the way a user would.
 */
final class UI {

	interface Opener {
		void open() throws Exception;
	}

	private UI() {
	}

	static Display display() {
		// The tests run inside a workbench and use its display rather than creating one.
		return PlatformUI.getWorkbench().getDisplay();
	}

	/** Runs the event loop for the given time, so that timers and asynchronous runnables run. */
	static void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		// do-while, so pending events are dispatched at least once even when millis is 0.
		do {
			while (display().readAndDispatch()) {
				// dispatch everything pending
			}
			// A short sleep keeps the loop from spinning while nothing is pending.
			sleep(5);
		} while (System.currentTimeMillis() < end);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that Thread.sleep cleared.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Calls the opener, which blocks in a dialog's event loop, acts on the first shell that matches while it is
	 * open, closes it if the action left it open, and rethrows what the action threw.
	 */
	static void withShell(Predicate<Shell> match, Consumer<Shell> action, Opener opener) throws Exception {
		Throwable[] failure = { null };
		boolean[] found = { false };
		// Runs as a timer on the UI thread, inside the event loop that the blocked opener is
		// running.
		Runnable poll = new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display().getShells()) {
					// The flag makes the action run only once, even if another matching shell
					// appears later.
					if (!found[0] && shell.isVisible() && match.test(shell)) {
						found[0] = true;
						try {
							action.accept(shell);
						} catch (Throwable t) {
							failure[0] = t;
						} finally {
							if (!shell.isDisposed()) {
								// Closing lets the opener's event loop end and return, even when
								// the action failed.
								shell.close();
							}
						}
						return;
					}
				}
				// No match yet: try again in 50 ms.
				display().timerExec(50, this);
			}
		};
		display().timerExec(50, poll);
		opener.open();
		// A delay of -1 cancels a poll that is still pending.
		display().timerExec(-1, poll);
		if (failure[0] instanceof Exception) {
			throw (Exception) failure[0];
		} else if (failure[0] != null) {
			throw (Error) failure[0];
		}
		// Checked after the rethrow, so the action's own failure is reported first.
		assertTrue(found[0], "the shell opened");
	}

	/**
	 * Answers the platform's native file dialog, once it is open, with the path, as a user typing it would, and
	 * again every moment until the caller sets the returned flag.
	 */
	static AtomicBoolean answerFileDialog(String path) {
		AtomicBoolean answered = new AtomicBoolean();
		Thread typist = new Thread(() -> {
			// At most 10 tries, 1.5 s apart, until the caller sets the flag.
			for (int i = 0; i < 10 && !answered.get(); i++) {
				sleep(1500);
				if (!answered.get()) {
					// ctrl+a selects whatever the field already holds, so the typed path replaces
					// it.
					xdotool("key", "ctrl+a", "type", "--delay", "20", path);
					sleep(300);
					xdotool("key", "Return");
				}
			}
		});
		// A daemon thread does not keep the JVM running after the tests.
		typist.setDaemon(true);
		typist.start();
		return answered;
	}

	private static void xdotool(String... arguments) {
		List<String> command = new ArrayList<>(List.of("xdotool"));
		command.addAll(List.of(arguments));
		try {
			new ProcessBuilder(command).inheritIO().start().waitFor();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add((T) child);
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	static Button button(Composite parent, String text) {
		// The first match in find's order; throws NoSuchElementException when no button has the
		// text.
		return find(parent, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	static void click(Widget widget) {
		// Only the listeners run with a bare event; no native click happens and the widget's state
		// is left as it is.
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/** Sets a check or radio button as a user click does and tells its listeners. */
	static void check(Button button, boolean selected) {
		// The selection is set first because listeners read it when they are notified.
		button.setSelection(selected);
		click(button);
	}

	/** Runs the code and returns what the plug-in's Logger logged meanwhile. */
	static List<IStatus> logged(Runnable code) {
		List<IStatus> statuses = new ArrayList<>();
		ILogListener listener = (status, plugin) -> statuses.add(status);
		// The log of the bundle that holds Logger; the finally block removes the listener even
		// when the code throws.
		ILog log = ILog.of(Logger.class);
		log.addLogListener(listener);
		try {
			code.run();
		} finally {
			log.removeLogListener(listener);
		}
		return statuses;
	}
}

package com.obmenix.isxc.widgetutils.statusbar;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Status bar action that shows a spinning progress indicator.
 */
public abstract class ProgressStatusBarAction extends StatusBarAction {

	/** The delay in milliseconds between frames of the progress indicator animation. */
	private static final int FRAMERATE = 120; 

	/** The text to put in the task bar as the progress bar is shown. */
	private String taskText;

	/** The text to use for a hover over in the area where the progress animation is. */
	private String hoverText;

	/** The timer driving the animation. */
	private Timer timer = null;

	/** The task run by the timer. */
	private TimerTask task = null;

	/**
	 * Creates a new progress status bar action.
	 * 
	 * @param taskText Text to use for the action when progress started.
	 * @param tooltipText Text to use in the hoverover when the mouse is over the progress area.
	 */
	public ProgressStatusBarAction(final String taskText, final String tooltipText) {
		super();
		this.taskText = taskText;
		this.hoverText = tooltipText;
	}

	/**
	 * Set the text to use when the progress is shown.
	 * 
	 * @param taskText The task text.
	 */
	public void setTaskText(String taskText) {
		this.taskText = taskText;
	}

	/**
	 * Sets the tooltip text to use when the mouse is over the progress area.
	 * 
	 * @param hoverText The hover text.
	 */
	public void setHoverText(String hoverText) {
		this.hoverText = hoverText;
	}

	/**
	 * Starts the task, animation, paint the status bar with our own message.
	 */
	public void start() {
		if (task == null) {
			// Initialize
			timer = new Timer(taskText);
			task = new AnimateTimerTask();

			// Update the status bar's text
			setText(taskText);
			setToolTipText(hoverText);
			setImageDescriptor(AbstractUIPlugin
					.imageDescriptorFromPlugin("com.obmenix.isxc.widgetutils", "resources/images/spinner/spinner_frame_1.png"));

			timer.schedule(task, 0, FRAMERATE);

			addAction();
		}
	}

	/**
	 * Stops the status bar progress indicator, clears its image and removes this action from the status bar.
	 */
	public void stop() {
		if (task != null) {
			task.cancel();
			timer.cancel();

			task = null;
			timer = null;

			setImageDescriptor(null);

			removeAction();
		}
	}

	public abstract void update();

	/**
	 * Adds this action to the status bar.
	 */
	public abstract void addAction();

	/**
	 * Removes this action from the status bar.
	 */
	public abstract void removeAction();

	/**
	 * Private inner class for animating the progress indicator by cycling the images.
	 */
	private class AnimateTimerTask extends TimerTask {

		/** <code>frame</code> is the current frame we're displaying. */
		private int frame = 1; 

		/** The number of frames in the animation.*/
		private static final int FRAME_COUNT = 8; 

		/** Reference to the workbench's {@link Display}. */
		private final Display DISPLAY = PlatformUI.getWorkbench().getDisplay();

		public void run() {
			// Cycle through each frame of images, once we've shown the last one, reset to the first
			if (frame > (FRAME_COUNT)) {
				frame = 1;
			}

			setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.widgetutils",
					"resources/images/spinner/spinner_frame_" + Integer.toString(frame++) + ".png"));

			if (DISPLAY != null && !DISPLAY.isDisposed()) {
				DISPLAY.asyncExec(new Runnable() {
					public void run() {
						update();
					}
				});
			}
		}
	}
}

package com.obmenix.isxc.widgetutils;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public final class WidgetUtils {

	private static final String RESTORED_BACKGROUND = "restoredBackground"; //$NON-NLS-1$

	private static final FocusListener HIGHLIGHTER = new FocusListener() {

		@Override
		public void focusGained(FocusEvent e) {
			Control control = (Control) e.widget;
			control.setData(RESTORED_BACKGROUND, control.getBackground());
			control.setBackground(ColorPalette.getInstance().getColor(ColorPalette.SCHNEIDER_LIGHTEST_BLUE));
		}

		@Override
		public void focusLost(FocusEvent e) {
			Control control = (Control) e.widget;
			control.setBackground((Color) control.getData(RESTORED_BACKGROUND));
		}
	};

	private WidgetUtils() {
	}

	/**
	 * Highlights the control inside the composite that has the keyboard focus, so that the user sees where the tab
	 * key has moved it, and restores the control's background when the focus leaves it.
	 * 
	 * @param composite
	 */
	public static void addTabHighlighting(Composite composite) {
		for (Control child : composite.getChildren()) {
			child.addFocusListener(HIGHLIGHTER);
			if (child instanceof Composite) {
				addTabHighlighting((Composite) child);
			}
		}
	}
}

/*
 * Sends application-wide vertical mouse-wheel events to one tracked ScrolledComposite, held by a
 * singleton. registerScrollable walks up from a control to its nearest ScrolledComposite below the
 * Shell, then stores it and hooks the shared listener as a Display filter and as that composite's
 * dispose listener. If none is found, the filter is removed. Only the latest registered composite
 * is scrolled.
 */
package com.obmenix.isxc.widgetutils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public final class ScrollManager {
	
	private static final ScrollManager INSTANCE = new ScrollManager();

	private ScrolledComposite _scroll;
	
	private ScrollManager() {
		
	}
	
	public static ScrollManager getInstance() {
		return INSTANCE;
	}
	
	public void registerScrollable( Control c ) {
		boolean hit = false;
		// Stops at the first ScrolledComposite, so the nearest enclosing one wins.
		for( Control w = c; (w != null) && !(w instanceof Shell); w = w.getParent() ) {
			if( w instanceof ScrolledComposite ) {
				addMouseWheelFilter( (ScrolledComposite)w );
				hit = true;
				break;
			}					
		}
		
		if( !hit ) {
			removeMouseWheelFilter();
		}
	}
	
	private void addMouseWheelFilter( ScrolledComposite scroll ) {
		if( scroll == null ) return;
		// Removing first keeps the same listener from being added to the Display twice on repeated
		// registration.
		Display.getDefault().removeFilter( SWT.MouseVerticalWheel, mouseTrackListener );
		_scroll = scroll;
		Display.getDefault().addFilter( SWT.MouseVerticalWheel, mouseTrackListener );
		scroll.removeListener( SWT.Dispose, mouseTrackListener );
		scroll.addListener( SWT.Dispose, mouseTrackListener );
	}
	
	private void removeMouseWheelFilter() {
		Display.getDefault().removeFilter( SWT.MouseVerticalWheel, mouseTrackListener );
		_scroll = null;
	}

	private final Listener mouseTrackListener = new Listener() {
		
		@Override
		public void handleEvent(Event event) {
			switch( event.type ) {
			case SWT.MouseVerticalWheel:
				// Only the sign of count matters: count 3 moves up one increment, while count 0
				// moves down.
				int direction = (event.count > 0) ? -1 /* up */ : 1 ; /* down */
				
				if( direction > 0 ) {
					_scroll.setOrigin( _scroll.getOrigin().x, _scroll.getOrigin().y + _scroll.getVerticalBar().getIncrement());
				}
				else {
					_scroll.setOrigin( _scroll.getOrigin().x, _scroll.getOrigin().y - _scroll.getVerticalBar().getIncrement());
				}
				
				break;
			case SWT.Dispose:
				// Disposal of an earlier composite that is no longer tracked leaves the filter in
				// place.
				if( event.widget == _scroll ) {
					removeMouseWheelFilter();
				}
				break;
			}
		}
	};

}

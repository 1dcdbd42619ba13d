/*
 * A drop-down toolbar action that acts as its own menu creator. Callers add export actions to the
 * exposed MenuManager, whose context menu is built once on first request and shown under the
 * arrow. Clicking the button itself runs the default action only when one is set and enabled.
 */
package com.obmenix.isxc.widgetutils.export;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * An export action that shows a menu with export options. Running it runs the configured default action, if any
 * and enabled.
 */
public class ExportMenuAction extends Action implements IMenuCreator {

    /**
     * Loaded once when the class is initialised, from the widgetutils bundle's images.
     */
    private static final ImageDescriptor ICON = AbstractUIPlugin.imageDescriptorFromPlugin(
            "com.obmenix.isxc.widgetutils", "resources/images/savecopy.png");//$NON-NLS-1$ //$NON-NLS-2$
    
    private final MenuManager menuManager = new MenuManager();
    /**
     * Built lazily by the first getMenu(Control) call and returned unchanged on later calls.
     */
    private Menu menu;
    private IAction defaultAction;
    
    public ExportMenuAction(String text, String tooltip) {
        super(null, Action.AS_DROP_DOWN_MENU);
        setText(text);
        setToolTipText(tooltip);
        setImageDescriptor(ICON);
        setMenuCreator(this);
    }

    @Override
    public void run() {
        // Without a default action, or with a disabled one, clicking the button does nothing.
        if (defaultAction != null && defaultAction.isEnabled()) {
            defaultAction.run();
        }
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }
    
    public void dispose() {
        menuManager.dispose();
    }

    public Menu getMenu(Control parent) {
        if (menu == null) {
            menu = menuManager.createContextMenu(parent);
        }
        return menu;
    }

    /**
     * No cascading form is offered, so this action only supplies a menu for a control such as a
     * toolbar.
     */
    public Menu getMenu(Menu parent) {
        return null;
    }

    public IAction getDefaultAction() {
        return defaultAction;
    }

    /**
     * Passing null is allowed and turns run into a no-op.
     */
    public void setDefaultAction(IAction defaultAction) {
        this.defaultAction = defaultAction;
    }
}

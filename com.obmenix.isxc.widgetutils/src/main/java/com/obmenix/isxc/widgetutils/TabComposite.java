/*
 * Base for tab pages that report problems into a shared ObservableErrorList and announce edits
 * through a shared ObservableChangeFlag; subclasses supply okPressed and getTitle and may override
 * hasAllRequiredData, which defaults to true.
 */
package com.obmenix.isxc.widgetutils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class TabComposite extends Composite {

    private final ObservableErrorList errorList;

    private final ObservableChangeFlag changeFlag;

    public TabComposite(Composite parent, ObservableErrorList errorList, ObservableChangeFlag changeFlag) {
        this(parent, errorList, changeFlag, SWT.NONE);
    }

    public TabComposite(Composite parent, ObservableErrorList errorList, ObservableChangeFlag changeFlag, int style) {
        super(parent, style);

        this.errorList = errorList;
        this.changeFlag = changeFlag;
    }

    public ObservableErrorList getErrorList() {
        return errorList;
    }

    /**
     * Requires a non-null changeFlag; it notifies every Observer registered on that shared flag.
     */
    public void signalChange() {
        this.changeFlag.signalChange();
    }

    public abstract void okPressed();

    public abstract String getTitle();

    public boolean hasAllRequiredData() {
        return true;
    }
}

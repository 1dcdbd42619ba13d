/*
 * Builds a bordered panel with a faded background picture. Centered in it is a white box holding
 * an info icon, a banner-font wrapped message, a wrapped sub-message, and an optional inner
 * composite that callers can fill via getInnerComposite. The constructor creates both images and
 * lays out the nested composites once. Afterwards the setters and show methods only change text,
 * visibility or layout data. Both images belong to this composite and are released when it is
 * disposed.
 */
package com.obmenix.isxc.widgetutils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class InformationAreaComposite extends Composite
{
	private final Label subMessage;
	private final Label message;
	private final Composite group;
	private final Composite innerComposite;
	private final Composite outerComposite;
	
	private final ImageDescriptor tooManyImageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.widgetutils", "resources/images/info16.png");
	private final ImageDescriptor backgroundImageDesc = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.widgetutils", "resources/images/background1_1024.png");
	/**
	 * Field initializers run after super(), so this image exists before the constructor body uses
	 * it.
	 */
	private final Image tooManyImage = tooManyImageDescriptor.createImage();
	private final Image backgroundImage;
	
	public InformationAreaComposite(Composite parent, int style)
	{
		super(parent, style | SWT.BORDER);
		
		// This first copy is used only for its size, to make a blank image of the same bounds, and
		// is disposed right away.
		Image newbackgroundImage = backgroundImageDesc.createImage();
		
		backgroundImage = new Image(Display.getDefault(), newbackgroundImage.getBounds());
		newbackgroundImage.dispose();
		
		// Draw the background image semi-transparently onto a blank image
		GC gc = new GC(backgroundImage);
		// Alpha ranges from 0 to 255, so 96 draws the picture at about 38% opacity over the blank
		// image.
		gc.setAlpha(96);
		
		newbackgroundImage = backgroundImageDesc.createImage();
		gc.drawImage(newbackgroundImage, 0, 0);
		
		newbackgroundImage.dispose();
		gc.dispose();
		
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setBackground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_RED));
		setBackgroundImage(backgroundImage);

		outerComposite = new Composite(this, SWT.NONE);
		GridData outerData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		outerComposite.setLayoutData(outerData);
		GridLayout outerLayout = new GridLayout(1, false);
		outerLayout.marginHeight = 0;
		outerLayout.marginWidth = 0;
		outerComposite.setLayout(outerLayout);
		outerComposite.setBackground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// INHERIT_FORCE makes every descendant, including the labels, paint with this white
		// background rather than its own.
		outerComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		group = new Composite(outerComposite, SWT.BORDER);
		// Two columns: the icon and the message share the first row, while the sub-message and the
		// inner composite each span both columns below them.
		GridLayout labelLayout = new GridLayout(2, false);
		labelLayout.marginLeft = 16;
		labelLayout.marginRight = 16;
		labelLayout.marginBottom = 12;
		group.setLayout(labelLayout);
		
		GridData labelData = new GridData(SWT.CENTER, SWT.BOTTOM, true, true);
		group.setLayoutData(labelData);
		
		final Label imageLabel = new Label(group, SWT.NONE);
		GridData imageData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		imageLabel.setLayoutData(imageData);
		imageLabel.setImage(tooManyImage);
		
		message = new Label(group, SWT.WRAP);
		GridData messageData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		// The width hint makes long messages wrap at 400 pixels instead of widening the box.
		messageData.widthHint = 400;
		message.setLayoutData(messageData);
		message.setFont(JFaceResources.getBannerFont());
		
		subMessage = new Label(group, SWT.WRAP);
		GridData subMessageData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		subMessageData.widthHint = 400;
		subMessage.setLayoutData(subMessageData);
	
		innerComposite = new Composite(group, SWT.NONE);
		
		GridData innerData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		// Zero hints collapse the inner composite to no size until showInnerComposite(true)
		// replaces this layout data.
		innerData.widthHint = 0;
		innerData.heightHint = 0;
		innerComposite.setLayoutData(innerData);
		GridLayout innerLayout = new GridLayout(1, false);
		innerLayout.marginHeight = 0;
		innerLayout.marginWidth = 0;
		innerLayout.marginTop = 10;
		innerComposite.setLayout(innerLayout);
		
		// dispose() is not called when the parent disposes this composite
		addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				tooManyImage.dispose();
				backgroundImage.dispose();
			}
		});
	}
	
	@Override
	public void dispose()	
	{
		// super.dispose() then fires the dispose listener, which disposes the same images a second
		// time; SWT ignores dispose on an already disposed resource.
		if (tooManyImage != null)
			tooManyImage.dispose();
		if (backgroundImage != null)
		{
			backgroundImage.dispose();
		}
		super.dispose();
	}
	
	public void setMessage(String text)
	{
		// SWT rejects a null text, so pass an empty string to clear the message.
		message.setText(text);
	}
	
	public String getMessage()
	{
		return message.getText();
	}
	
	public void setSubMessage(String text)
	{
		subMessage.setText(text);
	}
	
	public String getSubMessage()
	{
		return subMessage.getText();
	}
	
	public Composite getInnerComposite()
	{
		return innerComposite;
	}
	
	public Composite getOuterComposite()
	{
		return outerComposite;
	}
	
	/**
	 * Hides the white box and everything in it; the box still keeps its layout space, leaving the
	 * background visible there.
	 */
	public void showOuterComposite(boolean show)
	{
		outerComposite.setVisible(show);
	}
	
	public void showInnerComposite(boolean show)
	{
		// The new layout data takes effect on the next layout of the parent box. In the show case
		// the composite fills the width of both columns at its preferred height.
		if (show)
			innerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		else
		{
			// Collapse the inner composite so it takes no space
			GridData emptyData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			emptyData.widthHint = 0;
			emptyData.heightHint = 0;
			innerComposite.setLayoutData(emptyData);
		}
		
		innerComposite.setVisible(show);
	}
}

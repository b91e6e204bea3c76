/*
 * The product's own button: a Button that can be made with its text and its preferred size. It
 * stands in SWT's widgets package, through this fragment of org.eclipse.swt, so that SWT lets it
 * subclass Button.
 */
package org.eclipse.swt.widgets;

import org.eclipse.swt.layout.GridData;

public class CMButton extends Button {

	public CMButton(Composite parent, int style) {
		super(parent, style);
	}

	public CMButton(Composite parent, int style, String text, int width, int height) {
		this(parent, style);
		setText(text);
		setLayoutData(new GridData(width, height));
	}
}

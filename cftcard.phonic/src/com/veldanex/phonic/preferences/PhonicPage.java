package com.veldanex.phonic.preferences;

import com.veldanex.phonic.service.impl.PhonicService;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.internal.WorkbenchPlugin;

import phonicapi.Phonic;

/**
 * Preference page holding the dial prefix, the autostart flag and a button that opens or closes
 * the box at once rather than on save. The started flag is seeded from Phonic's global box handle
 * when the page is built. The button updates that flag only when the service call succeeds, and
 * then setBtnState relabels the button. The two keys are shared with Activator and CallOutHandler.
 */
public class PhonicPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private CMButton switchBtn;

	/**
	 * 某些首选项配置的key
	 */
	public static String KEY_PRENUMBER = "PHONIC_PRENUMBER";
	/**
	 * These keys name the stored values that Activator and CallOutHandler read, so renaming one
	 * breaks their lookups.
	 */
	public static String KEY_AUTOSTART = "PHONIC_AUTOSTART";

	private PhonicService phonicService;

	/**
	 * Holds the box state as known to this page; a change made elsewhere while the page is open is
	 * not seen.
	 */
	private boolean started = false;

	public PhonicPage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(WorkbenchPlugin.getDefault().getPreferenceStore());
		phonicService = new PhonicService();
		if (Phonic.getUboxHnd() > 0) {
			started = true;
		}
	}

	public void init(IWorkbench workbench) {
		// Removes the Restore Defaults and Apply buttons, so the field editors store their values
		// only when the dialog is confirmed.
		super.noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(Composite parent) {
		CLabel tipLabel = new CLabel(parent, SWT.MULTI | SWT.WRAP);
		tipLabel.setText("电话弹屏服务启动后，您可使用外卖/订座电话订单录入及自动拨号给会员等功能。");
		// The tip spans two grid columns so it sits above the field editors as one line, not in a
		// single cell.
		GridDataFactory.fillDefaults().span(2, 1).applyTo(tipLabel);
		tipLabel.setForeground(new Color(parent.getDisplay(), 0xff, 0x26, 0x2c));

		return super.createContents(parent);
	}

	@Override
	protected void createFieldEditors() {
		StringFieldEditor preNumberEditor = new StringFieldEditor(KEY_PRENUMBER, "拨号前自动加拨", getFieldEditorParent());
		addField(preNumberEditor);

		BooleanFieldEditor autoStartEditor = new BooleanFieldEditor(KEY_AUTOSTART, "默认启动", getFieldEditorParent());
		addField(autoStartEditor);

		// The button goes into the field editor parent after the two editors, so it appears below
		// them.
		switchBtn = new CMButton(getFieldEditorParent(), SWT.PUSH);
		buildListener();
		// Must run after the button exists; it gives the first label from the state read in the
		// constructor.
		setBtnState();
	}

	private void buildListener() {
		switchBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (started) {
					boolean ret = phonicService.closePhonic();
					// If closing reports failure, started stays true and the label is unchanged.
					if (ret) {
						started = false;
						setBtnState();
					}
				} else {
					boolean ret = phonicService.openPhonic();
					if (ret) {
						started = true;
						setBtnState();
					} else {
						MessageDialog.openInformation(null, "提示", "启动失败，请检查您的设备是否已正确连接。");
					}
				}
			}
		});
	}

	private void setBtnState() {
		// The label names the action the next click will take, not the current state.
		switchBtn.setText(started? "关闭服务" : "启动服务");
	}

}

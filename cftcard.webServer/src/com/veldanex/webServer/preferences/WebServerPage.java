/*
 * Preference page for the Pad ordering web server. It shows this machine's IP, lets the user edit
 * the port and the auto-start flag, and has buttons to start, restart and stop the server. Values
 * come from the workbench preference store under webServerPort and webServerAutoStart;
 * buildDefaultValue fills them in, and they are written back by performOk or by a start click. The
 * buttons drive the shared WebAppServer singleton: a start click must first pass validation, then
 * it starts or restarts the server and loads the dining web data. Whether the server counts as
 * running is read when the page is constructed and again after each click.
 */
package com.veldanex.webServer.preferences;

import com.veldanex.webServer.WebAppServer;
import com.veldanex.webServer.util.DiningWebDataInitUtil;
import com.veldanex.webServer.util.WebServerConstants;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class WebServerPage extends PreferencePage implements IWorkbenchPreferencePage {

    private static final String START_LABEL_TEXT = "启动服务";

    private static final String RESTART_LABEL_TEXT = "重启";

    private static final String STOP_LABEL_TEXT = "关闭";

    private WebAppServer webAppServer;

    private boolean mustStartPlugin = false;

    /**
     * WebAppServer.isHaveStart, read in the constructor and after each click. It sets the start
     * button's label, the stop button's enabled state and whether a click calls start or restart.
     */
    private boolean jettyStartStatus;

    private IPreferenceStore store;

    private Text portTxt;

    private Button autoStartBtn;

    private Label autoStartTip;

    private Button startJettyBtn;

    private Button stopJettyBtn;

    public WebServerPage() {
        mustStartPlugin = Platform.getBundle("cftcard.dining") != null;
        setPreferenceStore(WorkbenchPlugin.getDefault().getPreferenceStore());
        store = WorkbenchPlugin.getDefault().getPreferenceStore();
        webAppServer = WebAppServer.getInstance();
        jettyStartStatus = webAppServer.isHaveStart();
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));

        CLabel tipLabel = new CLabel(composite, SWT.WRAP | SWT.MULTI);
        tipLabel.setText("Pad点餐服务启动后，即可使用平板登录示例Pad点餐应用，您的点餐服务将更便捷、高效");
        GridDataFactory.fillDefaults().span(2, 1).applyTo(tipLabel);
        tipLabel.setForeground(new Color(composite.getDisplay(), 255, 38, 44));

        Label ipLabel = new Label(composite, SWT.NONE);
        ipLabel.setText("服务器IP:");
        Text ipTxt = new Text(composite, SWT.BORDER);
        ipTxt.setEditable(false);
        ipTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        try {
            // Shows the local host address, the same address the discovery service reports; if the
            // lookup fails, the field stays empty.
            ipTxt.setText(InetAddress.getLocalHost().getHostAddress());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        Label portLabel = new Label(composite, SWT.NONE);
        portLabel.setText("服务端口号:");
        portTxt = new Text(composite, SWT.BORDER);
        portTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        autoStartBtn = new Button(composite, SWT.CHECK);
        autoStartBtn.setText("默认启动");
        autoStartTip = new Label(composite, SWT.NONE);
        String startText = jettyStartStatus ? RESTART_LABEL_TEXT : START_LABEL_TEXT;
        // When the server is already running, this button restarts it; otherwise it starts it.
        startJettyBtn = new CMButton(composite, SWT.NONE, startText, 71, 25);
        stopJettyBtn = new CMButton(composite, SWT.NONE, STOP_LABEL_TEXT, 71, 25);
        if (!jettyStartStatus) {
            stopJettyBtn.setEnabled(false);
        }
        //初始化控件值
        buildDefaultValue();
        //初始化事件监听
        initListener();
        return composite;
    }

    @Override
    public void init(IWorkbench workbench) {

    }

    private void buildDefaultValue() {
        autoStartBtn.setSelection(store.getBoolean(WebServerConstants.WEB_SERVER_AUTO_START));
        // With no stored port the field shows 8888; that default is saved only when the user
        // presses OK or starts the server.
        if (StringUtils.isEmpty(store.getString(WebServerConstants.WEB_SERVER_PORT))) {
            portTxt.setText("8888");
        } else {
            portTxt.setText(store.getString(WebServerConstants.WEB_SERVER_PORT));
        }
        autoStartTip.setVisible(false);
    }

    @Override
    public boolean performOk() {
        // OK stores the port text as typed; validation runs only for the start button.
        store.setValue(WebServerConstants.WEB_SERVER_PORT, portTxt.getText());
        store.setValue(WebServerConstants.WEB_SERVER_AUTO_START, autoStartBtn.getSelection());
        return super.performOk();
    }

    private void initListener() {
        startJettyBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!validation()) return;
                String msg = "启动成功";
                String port = portTxt.getText();
                try {
                    // The port is saved before starting, so it persists even if the start below
                    // fails.
                    store.setValue(WebServerConstants.WEB_SERVER_PORT, portTxt.getText());
                    if (!jettyStartStatus) {
                        webAppServer.start(Integer.parseInt(port));
                    } else {
                        webAppServer.restart(Integer.parseInt(port));
                    }
                    // 初始化点餐web业务数据
                    DiningWebDataInitUtil.initDiningWebData("cftcard.dining");
                } catch (Exception exception) {
                    exception.printStackTrace();
                    msg = "启动失败";
                }
                showServerState();
                MessageDialog.openInformation(null, "Web服务启动提示", msg);
            }
        });

        stopJettyBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String msg = "服务关闭成功";
                try {
                    // stop is called only when the server reports it has started; otherwise the
                    // success message is shown without any action.
                    if (webAppServer.isHaveStart()) {
                        webAppServer.stop(WebAppServer.WEBAPP_NAME);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    msg = "服务关闭失败";
                }
                showServerState();
                MessageDialog.openInformation(null, "Web服务提示", msg);
            }
        });
    }

    private void showServerState() {
        jettyStartStatus = webAppServer.isHaveStart();
        startJettyBtn.setText(jettyStartStatus ? RESTART_LABEL_TEXT : START_LABEL_TEXT);
        stopJettyBtn.setEnabled(jettyStartStatus);
    }

    private boolean validation() {
        String port = portTxt.getText();
        if (StringUtils.isEmpty(port)) {
            MessageDialog.openInformation(null, "Web服务启动提示", "端口号不能为空");
            return false;
        }
        // Accepts a decimal number from 0 to 65535 with no sign or leading zeros: 8888 matches the
        // four-digit branch and 65535 the last branch, while 65536, 08080 and -1 fail.
        if (!port.matches("^([0-9]|[1-9]\\d|[1-9]\\d{2}|[1-9]\\d{3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])$")) {
            MessageDialog.openInformation(null, "Web服务启动提示", "端口号格式不正确");
            return false;
        }
        return true;
    }
}

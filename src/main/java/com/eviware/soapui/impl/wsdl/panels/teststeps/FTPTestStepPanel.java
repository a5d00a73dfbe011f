/*
 * Edits an FTP or SFTP upload step. Each text field is bound to a getter and a setter on the step,
 * and each check box writes its state on every click. Before a run from this panel, a flag is set
 * in the run context that the step can read.
 */
package com.eviware.soapui.impl.wsdl.panels.teststeps;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.impl.wsdl.teststeps.FTPTestStep;
import com.eviware.soapui.support.components.SimpleForm;

import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;

/**
 * Editor of an FTP step: the connection, the file to upload and where it goes. Run connects for
 * this run alone, whether the step keeps its session or not.
 */
public class FTPTestStepPanel extends TestStepRunPanel {
    private final FTPTestStep testStep;

    public FTPTestStepPanel(FTPTestStep testStep) {
        super(testStep);
        this.testStep = testStep;
        SimpleForm form = new SimpleForm();
        bind(form.appendTextField("Host", "The server name or address"), testStep::getHost, testStep::setHost);
        bind(form.appendTextField("Port", "The server port"), testStep::getPort, text -> {
            try {
                // The port is written through the step's "port" property rather than a setter.
                // Typing "80a" throws NumberFormatException, which is caught, so the stored port
                // stays as it was.
                testStep.getProperty("port").setValue(text);
            } catch (NumberFormatException e) {
                // kept until the field holds a number
            }
        });
        bind(form.appendTextField("User", "The user to log in as"), testStep::getUser, testStep::setUser);
        bind(form.appendPasswordField("Password", "The password of the user"), testStep::getPassword,
                testStep::setPassword);
        checkBox(form, "SFTP", "Upload over SSH (SFTP)", testStep.isSftpMode(), testStep::setSftpMode);
        bind(form.appendTextField("Private Key File", "SFTP: the key file to log in with instead of the password"),
                testStep::getPrivateKey, testStep::setPrivateKey);
        checkBox(form, "Keep Session", "One connection for the whole test case run", testStep.getKeepSession(),
                testStep::setKeepSession);
        bind(form.appendTextField("Local File", "The file to upload"), testStep::getLocalPath,
                testStep::setLocalPath);
        bind(form.appendTextField("Server Path", "The folder on the server, made when missing"),
                testStep::getServerPath, testStep::setServerPath);
        bind(form.appendTextField("File Name", "The name of the file on the server"), testStep::getFileName,
                testStep::setFileName);
        setContent(new JScrollPane(form.getPanel()));
    }

    /**
     * The initial state is read once, when the form is built. Every click then passes the box's
     * new state to the setter.
     */
    private static void checkBox(SimpleForm form, String caption, String label, boolean selected,
            Consumer<Boolean> setter) {
        JCheckBox checkBox = form.appendCheckBox(caption, label, selected);
        checkBox.addActionListener(e -> setter.accept(checkBox.isSelected()));
    }

    @Override
    protected void prepareRunContext(WsdlTestRunContext context) {
        // Sets RUN_FROM_UI_CONTEXT_OPTION to TRUE only in contexts prepared by this panel.
        context.setProperty(FTPTestStep.RUN_FROM_UI_CONTEXT_OPTION, Boolean.TRUE);
    }
}

/*
 * Host stand-in: the part of the installer framework (a host program that can't be had) that runs
 * custom code. It loads the custom-code classes named on its command line and runs them in the
 * order given, in one VM, as the framework would: an action's install or uninstall step, a
 * console step, or a panel in a window with Previous and Next. All the proxies share the variables
 * read from a variables file (written back when the steps are done), USER_INSTALL_DIR is the
 * target directory (created for an install), and getService hands out the host's
 * InstallerResources, ConsoleUtils (standard input and output) and, for panels, GUIAccess.
 *
 * Usage: CustomCodeRunner install|uninstall <variables.properties> <target directory>
 *        <custom-code class>...
 * Exit code: 0 done, 1 a step failed fatally, 2 the user went back, else the code an install step
 * aborted with. The host variable INSTALL_BUNDLES lists the installer's bundle ids (comma
 * separated); no Java VM is bundled.
 */
package com.obnero.installanywhere.host;

import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomCodeProxy;
import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.PreviousRequestException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class CustomCodeRunner {
	public static final int DONE = 0, FAILED = 1, PREVIOUS = 2;

	private final Properties variables = new Properties();
	private final Map services = new HashMap();
	private final InstallerProxy installerProxy = new InstallerProxy(variables, services);

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: CustomCodeRunner install|uninstall <variables.properties> <target directory> <custom-code class>...");
			System.exit(FAILED);
		}
		String[] classNames = new String[args.length - 3];
		System.arraycopy(args, 3, classNames, 0, classNames.length);
		System.exit(run(args[0], new File(args[1]), new File(args[2]), classNames));
	}

	/** Runs the steps and returns the exit code. */
	public static int run(String mode, File variablesFile, File targetDirectory, String[] classNames) throws Exception {
		CustomCodeRunner host = new CustomCodeRunner();
		if (variablesFile.isFile()) {
			InputStream in = new FileInputStream(variablesFile);
			try {
				host.variables.load(in);
			} finally {
				in.close();
			}
		}
		host.variables.setProperty("USER_INSTALL_DIR", targetDirectory.getAbsolutePath());
		if (mode.equals("install")) {
			targetDirectory.mkdirs();
		}

		int code = DONE;
		for (int i = 0; i < classNames.length && code == DONE && !host.installerProxy.isAborted(); i++) {
			Object step = Class.forName(classNames[i]).getDeclaredConstructor().newInstance();
			code = host.runStep(mode, step);
		}

		OutputStream out = new FileOutputStream(variablesFile);
		try {
			host.variables.store(out, "installer variables");
		} finally {
			out.close();
		}
		return code;
	}

	private CustomCodeRunner() {
		services.put(InstallerResources.class, new HostResources());
		services.put(ConsoleUtils.class, new ConsoleUtils(System.in, System.out));
		CustomCodeAction.installerProxy = installerProxy;
	}

	private int runStep(String mode, Object step) throws Exception {
		if (step instanceof CustomCodeConsoleAction) {
			CustomCodeConsoleAction console = (CustomCodeConsoleAction) step;
			CustomCodeConsoleAction.consoleProxy = new CustomCodeProxy(variables, services);
			if (!console.setup()) {
				return DONE;
			}
			System.out.println(console.getTitle());
			try {
				console.executeConsoleAction();
			} catch (PreviousRequestException e) {
				return PREVIOUS;
			}
			return DONE;
		} else if (step instanceof CustomCodePanel) {
			CustomCodePanel.customCodePanelProxy = new CustomCodePanelProxy(variables, services);
			return new PanelFrame((CustomCodePanel) step).show();
		}
		CustomCodeAction action = (CustomCodeAction) step;
		try {
			if (mode.equals("uninstall")) {
				action.uninstall(new UninstallerProxy(variables, services));
			} else {
				action.install(installerProxy);
			}
		} catch (FatalInstallException e) {
			System.err.println(e.getMessage());
			return FAILED;
		} catch (InstallException e) {
			// the framework reports a failed step and goes on
			System.err.println(e.getMessage());
		}
		return installerProxy.isAborted() ? installerProxy.getAbortCode() : DONE;
	}

	/** The installer's own choices, kept in its variables. */
	private class HostResources implements InstallerResources {
		public int getBundledJREStatus() {
			return 0;
		}

		public Vector getInstallBundles() {
			Vector bundles = new Vector();
			StringTokenizer st = new StringTokenizer(installerProxy.substitute("$INSTALL_BUNDLES$"), ",");
			while (st.hasMoreTokens()) {
				bundles.add(st.nextToken().trim());
			}
			return bundles;
		}

		public void setChosenInstallBundles(String bundles) {
			installerProxy.setVariable("CHOSEN_INSTALL_BUNDLE_LIST", bundles);
		}

		public void setChosenInstallSet(String installSet) {
			installerProxy.setVariable("CHOSEN_INSTALL_SET", installSet);
		}

		public void setInstallDirectory(String directory) {
			installerProxy.setVariable("USER_INSTALL_DIR", directory);
		}
	}

	/**
	 * The installer window for one panel: Next leaves it when okToContinue agrees, Previous when
	 * okToGoPrevious agrees; goNext and goPrevious leave it at once.
	 */
	private class PanelFrame implements GUIAccess {
		private final CustomCodePanel panel;
		private final JFrame frame = new JFrame();
		private final JButton previous = new JButton("Previous");
		private final JButton next = new JButton("Next");
		private final CountDownLatch left = new CountDownLatch(1);
		private int result = DONE;

		PanelFrame(CustomCodePanel panel) {
			this.panel = panel;
			frame.setFont(UIManager.getFont("Label.font"));
		}

		int show() throws Exception {
			services.put(GUIAccess.class, this);
			final boolean[] shown = new boolean[1];
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					shown[0] = panel.setupUI(CustomCodePanel.customCodePanelProxy);
					if (shown[0]) {
						JPanel buttons = new JPanel();
						buttons.add(previous);
						buttons.add(next);
						previous.addActionListener(e -> {
							if (panel.okToGoPrevious()) {
								goPrevious();
							}
						});
						next.addActionListener(e -> {
							if (panel.okToContinue()) {
								goNext();
							}
						});
						frame.setTitle(panel.getTitle());
						frame.getContentPane().add(panel, BorderLayout.CENTER);
						frame.getContentPane().add(buttons, BorderLayout.SOUTH);
						frame.setSize(640, 480);
						frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
						frame.setVisible(true);
						panel.panelIsDisplayed();
					}
				}
			});
			if (shown[0]) {
				left.await();
			}
			return result;
		}

		public Frame getFrame() {
			return frame;
		}

		public void goNext() {
			leave(DONE);
		}

		public void goPrevious() {
			leave(PREVIOUS);
		}

		private void leave(int code) {
			result = code;
			frame.dispose();
			left.countDown();
		}

		public void setNextButtonEnabled(boolean enabled) {
			next.setEnabled(enabled);
		}

		public void setPreviousButtonEnabled(boolean enabled) {
			previous.setEnabled(enabled);
		}
	}
}

/*
 * Extends the file chooser so that picking a file or directory shows a tree of its code in an
 * accessory panel and returns the choice as CodeIF values. propertyChange asks the factory for a
 * CodeTreeModel on each new single selection and shows or removes the detail view. A node chosen
 * in that view approves the selection. getSelectedCode prefers the accessory's selection;
 * otherwise it reads a class file, or the first class file under a directory, to name a class or
 * package.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.ClassReader;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

public class CodeChooser extends JFileChooser implements CodeViewIF, PropertyChangeListener {
	private CodeChooserDetailView codeViewer;
	/**
	 * Passed to every factory call; nothing in this class ever sets it to false.
	 */
	private boolean caching = true;
	private CodeTreeModelFactory factory;

	public CodeChooser(int detailViewMode, int fileSelectionMode, CodeTreeModelFactory factory) {
		super();
		// The detail view reports node choices back to this chooser, which serves as its
		// PropertyChangeListener.
		this.codeViewer = new CodeChooserDetailView(this, detailViewMode);
		setMultiSelectionEnabled(false);
		addPropertyChangeListener(this);
		setFileSelectionMode(fileSelectionMode);
		this.factory = factory;
		setFileFilter(createFileFilter());
		setFileView(createFileView());
	}

	public CodeChooser(int detailViewMode) {
		this(detailViewMode, JFileChooser.FILES_AND_DIRECTORIES, CodeTreeModelFactory.getInstance());
	}

	protected FileFilter createFileFilter() {
		return Utils.createCodeFileFilter();
	}

	protected FileView createFileView() {
		return Utils.createCodeFileView();
	}

	@Override
	public CodeIF[] getSelectedCode() {
		CodeChooserDetailView cdv = (CodeChooserDetailView) getAccessory();
		if (cdv != null) {
			return cdv.getSelectedCode();
		}
		File selectedFile = getSelectedFile();
		if (selectedFile == null) {
			return null;
		}
		if (selectedFile.isDirectory()) {
			return getSelectedPackage(selectedFile);
		} else {
			return getSelectedClass(selectedFile);
		}
	}

	protected CodeIF[] getSelectedClass(File file) {
		// Yields one CodeAdapter named by the class's fully qualified name, or null when the name
		// is missing or the class format is invalid.
		ClassReader cr = new ClassReader(file);
		String className = cr.getClassName();
		if ((className != null) && cr.isClassFormatValid()) {
			CodeIF[] cu = new CodeIF[1];
			cu[0] = new CodeAdapter(className);
			return cu;
		}
		return null;
	}

	/**
	 * The package is taken from the first class file found under dir. Its name is cut after the
	 * first package segment equal to the directory name. For example, class a.b.c.D found under
	 * directory "b" gives "a.b". A class in the default package gives ".".
	 */
	private final CodeIF[] getSelectedPackage(File dir) {
		File f = findClassFile(dir);
		if (f != null) {
			ClassReader cr = new ClassReader(f);
			String className = cr.getClassName();
			if ((className != null) && cr.isClassFormatValid()) {
				int lastDot = className.lastIndexOf('.');
				String selectedPackageName;
				if (lastDot != -1) {
					selectedPackageName = className.substring(0, lastDot);
					String filename = dir.getName();
					// Wrapping both strings in dots matches whole segments only, and m lands on
					// the first character of the matched segment in the plain name. For '.a.b.c.',
					// '.b.' is found at 2, which is where b starts in 'a.b.c', so substring(0, 3)
					// gives 'a.b'. When no segment matches, the full package name is kept.
					int m = ("." + selectedPackageName + ".").indexOf("." + filename + ".");
					if (m >= 0) {
						selectedPackageName = selectedPackageName.substring(0, m + filename.length());
					}
				} else {
					selectedPackageName = "."; //$NON-NLS-1$
				}
				CodeIF[] pkg = new CodeIF[1];
				pkg[0] = new CodeAdapter(selectedPackageName);
				return pkg;
			}
		}
		return null;
	}

	public File findClassFile(File parentDir) {
		// listFiles returns null for an unreadable path or a non-directory, and both cases end the
		// search with null.
		File[] files = parentDir.listFiles();
		if ((files == null) || (files.length == 0)) {
			return null;
		}
		// check files in directory first
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				String name = files[i].getName();
				int lastDotIndex = name.lastIndexOf('.');
				if (lastDotIndex != -1) {
					String extension = name.substring(lastDotIndex);
					// The extension match is case-sensitive, so '.CLASS' files are passed over.
					if (extension.equals(".class")) //$NON-NLS-1$
					{
						return files[i];
					}
				}
			}
		}
		// check directories next if no class file has been found
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				File file = findClassFile(files[i]);
				if (file != null) {
					return file;
				}
			}
		}
		return null;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String eventName = evt.getPropertyName();
		CodeTreeModel model = null;
		JComponent oldAccessory = getAccessory();
		if (eventName.equals(JFileChooser.SELECTED_FILES_CHANGED_PROPERTY)) {
			File[] files = (File[]) evt.getNewValue();
			if ((files != null) && (files.length == 1)) {
				model = factory.createCodeTreeModel(files[0], caching);
			}
		} else if (eventName.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
			File file = (File) evt.getNewValue();
			model = factory.createCodeTreeModel(file, caching);
		} else if (eventName.equals(CodeChooserDetailView.DETAIL_TREE_NODE_SELECTED)) {
			approveSelection();
			return;
		} else {
			return;
		}
		if (model != null) {
			codeViewer.setCodeTreeModel(model);
			setAccessory(codeViewer);
		} else {
			setAccessory(null);
		}
		// Re-lays out only when the accessory was added, removed or replaced.
		if (oldAccessory != getAccessory()) {
			validate();
		}
	}

}

package de.quavinex.bluetooth1st.adapter;

import java.io.File;

/**
 * One row of the file list (FilesActivity): a file, a folder or the parent ("..") entry.
 * data is the second line shown for a file (size and date). Rows sort by name, ignoring case.
 */
public class FileOption implements Comparable<FileOption> {

	private final File file;
	private final String name;
	private final String data;
	private final String path;
	private final boolean folder;
	private final boolean parent;

	public FileOption(File file, String name, String data, String path, boolean folder, boolean parent) {
		this.file = file;
		this.name = name;
		this.data = data;
		this.path = path;
		this.folder = folder;
		this.parent = parent;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	public String getPath() {
		return path;
	}

	public boolean isFolder() {
		return folder;
	}

	public boolean isParent() {
		return parent;
	}

	@Override
	public int compareTo(FileOption o) {
		return this.name.compareToIgnoreCase(o.getName());
	}
}

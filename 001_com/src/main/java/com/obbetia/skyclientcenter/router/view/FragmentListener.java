/*
 * Supplies the file list for a media type code; CustomMediaFragment requires its host activity to
 * implement it.
 */
package com.obbetia.skyclientcenter.router.view;

import com.obbetia.skyclientcenter.router.utils.FileItem;

import java.util.ArrayList;

public interface FragmentListener {
	public ArrayList<FileItem> getFiles(int index);
}

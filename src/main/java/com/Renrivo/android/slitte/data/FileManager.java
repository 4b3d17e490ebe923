package com.Renrivo.android.slitte.data;

import android.content.Context;

import java.io.File;

/** Where the app keeps its image files: one folder per type, on external storage if there is one. */
public class FileManager
	{
	public enum eImageTypes
		{
		CameraPicture, BackgroundImage, BackgroundBranding, AlbumImage
		}

	/** @return the path of the file in the type's folder; the folder exists afterwards */
	public static String getImagePath(Context _context, eImageTypes _type, String _fileName)
		{
		File root = _context.getExternalFilesDir(null);
		// getExternalFilesDir gives null when external storage is unavailable, so the app's
		// internal files folder is used instead.
		if (root == null)
			root = _context.getFilesDir();
		// The folder is named after the enum constant, so renaming a constant moves where its
		// files are looked for.
		File dir = new File(root, _type.name());
		if (!dir.isDirectory())
			dir.mkdirs();
		return new File(dir, _fileName).getAbsolutePath();
		}
	}

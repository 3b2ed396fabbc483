package com.zenvolio.service.util.io;

import android.net.Uri;

import java.io.File;

/**
 * Interface for file to URI conversion
 */
interface FileUriConverter {

	/**
	 * Together with toFile, maps a file to a URI and back.
	 */
	Uri toUri(File file);

	File toFile(Uri uri);

}

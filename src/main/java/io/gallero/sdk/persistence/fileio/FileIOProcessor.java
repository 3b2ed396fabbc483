/*
 * Interface combining BaseFileIOProcessor and ImageFileIOProcessor, with no members of its own.
 */
package io.gallero.sdk.persistence.fileio;

import processing.BaseFileIOProcessor;
import processing.ImageFileIOProcessor;

public interface FileIOProcessor extends BaseFileIOProcessor, ImageFileIOProcessor {
}

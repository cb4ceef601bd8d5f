/*
 * Builds folder paths by appending subfolder names to EduApplication.storagePath, and lists two
 * groups of file extensions. Interface fields are implicitly static final, so each path is
 * computed once, when this interface is first initialized, and keeps whatever storagePath held at
 * that moment.
 */
package com.bramebex.constants;

import com.bramebex.common.EduApplication;

import java.util.Arrays;
import java.util.List;

public interface StorageLoaction {

    String pdfDirectory = EduApplication.storagePath + "/PDF";
    String imagesDirectory = EduApplication.storagePath + "/Images";
    String audiosDirectory = EduApplication.storagePath + "/Audios";
    String videosDirectory = EduApplication.storagePath + "/Videos";
    String videoRecordingsDirectory = EduApplication.storagePath + "/VideoRecordings";
    /**
     * Both Sent folders nest under the images folder rather than directly under storagePath.
     */
    String sentDirectory = imagesDirectory + "/Sent";
    String sentTempDirectory = imagesDirectory + "/Sent/Temp";
    String captureImagesDirectory = EduApplication.storagePath + "/CaptureImages";
    String filesDirectory = EduApplication.storagePath + "/Files";
    String sentVideoDirectory = EduApplication.storagePath + "/SentVideo";

    List documentExtensions = Arrays.asList("pdf", "doc", "rtf", "docx", "doc", "xls", "xlsx", "ppt", "pptx", "mp3", "mpa", "m4a", "mp4", "mov","png", "jpg", "txt", "odp", "odt");
    /**
     * Every entry here also appears in documentExtensions.
     */
    List viewableExtensions = Arrays.asList("pdf", "doc", "docx","png", "jpg");
}

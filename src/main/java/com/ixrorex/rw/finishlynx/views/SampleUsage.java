/*
 * Prints the metadata of one JPEG file in three ways with the metadata-extractor library. The
 * first uses the format-detecting reader, the second the JPEG reader with its default segment
 * readers, and the third the JPEG reader limited to the Exif and IPTC readers. Each attempt has
 * its own try block, so a failure in one is reported to standard error and the next attempt still
 * runs.
 */
package com.ixrorex.rw.finishlynx.views;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.imaging.jpeg.JpegSegmentMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifReader;
import com.drew.metadata.iptc.IptcReader;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class SampleUsage {

	public static void main(String[] args) {
		File file = new File("images/002-final-02.jpg");

		try {
			// A Metadata object contains multiple Directory objects
			Metadata metadata = ImageMetadataReader.readMetadata(file);
			print(metadata);
		} catch (ImageProcessingException e) {
			System.err.println("ERROR: " + e);
		} catch (IOException e) {
			System.err.println("ERROR: " + e);
		}

		try {
			Metadata metadata = JpegMetadataReader.readMetadata(file);
			print(metadata);
		} catch (JpegProcessingException e) {
			System.err.println("ERROR: " + e);
		} catch (IOException e) {
			System.err.println("ERROR: " + e);
		}

		try {
			// Only these two segment readers run, so this printout lists only Exif and IPTC
			// directories.
			Iterable<JpegSegmentMetadataReader> readers = Arrays.asList(
				new JpegSegmentMetadataReader[] { new ExifReader(), new IptcReader() });
			Metadata metadata = JpegMetadataReader.readMetadata(file, readers);
			print(metadata);
		} catch (JpegProcessingException e) {
			System.err.println("ERROR: " + e);
		} catch (IOException e) {
			System.err.println("ERROR: " + e);
		}
	}

	private static void print(Metadata metadata) {
		System.out.println("-------------------------------------");
		for (Directory directory : metadata.getDirectories()) {
			for (Tag tag : directory.getTags()) {
				System.out.println(tag);
			}
			// Errors that a directory recorded while parsing go to standard error after that
			// directory's tags.
			if (directory.hasErrors()) {
				for (String error : directory.getErrors()) {
					System.err.println("ERROR: " + error);
				}
			}
		}

	}
}

package com.galvito.video;

import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a time range out of an mp4 file into a new mp4 beside it, without re-encoding.
 */
public class ClipUtil {
	private static final String TAG = "ClipUtil";

	/**
	 * Writes the part of src from startMs to endMs to "<name>_<startMs>_<endMs>.mp4" in the same
	 * folder and returns its path, or null when the range or the file cannot be cut. A track with
	 * key frames moves the start back to the key frame at or before it, so the new file starts
	 * with a frame that decodes; every track is cut from that start.
	 */
	public static String startTrim(File src, long startMs, long endMs)
			throws IOException {
		if (src == null || !src.isFile() || startMs < 0 || endMs <= startMs) {
			return null;
		}
		String name = src.getName();
		int dot = name.lastIndexOf('.');
		File dst = new File(src.getParentFile(), (dot > 0 ? name.substring(0,
				dot) : name) + "_" + startMs + "_" + endMs + ".mp4");
		Movie movie = null;
		boolean opened = false;
		boolean written = false;
		try {
			movie = MovieCreator.build(src.getAbsolutePath());
			List<Track> tracks = movie.getTracks();
			double start = startMs / 1000.0;
			double end = endMs / 1000.0;
			for (Track track : tracks) {
				long[] sync = track.getSyncSamples();
				if (sync != null && sync.length > 0) {
					start = syncTimeBefore(track, start);
					break;
				}
			}
			List<Track> cropped = new ArrayList<Track>();
			for (Track track : tracks) {
				long[] durations = track.getSampleDurations();
				double timescale = track.getTrackMetaData().getTimescale();
				double time = 0;
				long from = -1;
				long to = 0;
				for (int i = 0; i < durations.length; i++) {
					if (from < 0 && time >= start) {
						from = i;
					}
					if (time < end) {
						to = i + 1;
					}
					time += durations[i] / timescale;
				}
				if (from >= 0 && to > from) {
					cropped.add(new CroppedTrack(track, from, to));
				}
			}
			if (cropped.isEmpty()) {
				return null;
			}
			Movie out = new Movie();
			out.setMatrix(movie.getMatrix());
			for (Track track : cropped) {
				out.addTrack(track);
			}
			Container container = new DefaultMp4Builder().build(out);
			opened = true;
			FileOutputStream fos = new FileOutputStream(dst);
			try {
				container.writeContainer(fos.getChannel());
			} finally {
				fos.close();
			}
			written = true;
			return dst.getPath();
		} catch (RuntimeException e) {
			// isoparser reports unexpected box contents with runtime exceptions.
			Log.d(TAG, "trim failed: " + e);
			return null;
		} finally {
			if (movie != null) {
				for (Track track : movie.getTracks()) {
					try {
						track.close();
					} catch (IOException e) {
					}
				}
			}
			if (opened && !written) {
				dst.delete();
			}
		}
	}

	/**
	 * The start time in seconds of the last sync sample of track that starts at or before time.
	 */
	private static double syncTimeBefore(Track track, double time) {
		long[] durations = track.getSampleDurations();
		long[] sync = track.getSyncSamples();
		double timescale = track.getTrackMetaData().getTimescale();
		double t = 0;
		double found = 0;
		int s = 0;
		for (int i = 0; i < durations.length && t <= time; i++) {
			// sync sample numbers count from 1
			while (s < sync.length && sync[s] < i + 1) {
				s++;
			}
			if (s < sync.length && sync[s] == i + 1) {
				found = t;
			}
			t += durations[i] / timescale;
		}
		return found;
	}
}

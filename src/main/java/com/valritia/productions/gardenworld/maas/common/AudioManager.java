/*
 * Records microphone audio into a uniquely named file through one static MediaRecorder shared
 * across the app. startMediaRecorder releases any running recorder, builds and prepares a new one,
 * and starts timing. stopMediaRecorder stops and releases the recorder and returns the file path
 * and the elapsed milliseconds.
 */
package com.valritia.productions.gardenworld.maas.common;

import android.media.MediaRecorder;

import com.valritia.productions.gardenworld.maas.config.Constants;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public class AudioManager {
	public static String audioPathString;
	protected static MediaRecorder recorder = null;
	private static long startRecTime = 0;
	private static long endRecTime = 0;

	public static void Mediarecorder() throws IOException {
		audioPathString = "";
		startRecTime = 0;
		endRecTime = 0;

		if (recorder == null) {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频源
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 输出格式
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 编码
		}

		String uuid = UUID.randomUUID().toString();
		// The container is MPEG-4 with AAC under an .mp3 name; the multipart uploader attaches
		// paths with this ending unchanged.
		recorder.setOutputFile(Constants.AUDIOPATH + uuid + ".mp3");
		recorder.prepare();// 准备录制
		audioPathString = Constants.AUDIOPATH + uuid + ".mp3";
	}

	public static void startMediaRecorder() throws IOException {
		if (recorder != null) {
			stopMediaRecorder();
		}
		Mediarecorder();
		recorder.start();// 开始录制
		startRecTime = System.currentTimeMillis();// 开始录制时间
	}

	// 用HashMap传回音频路径以及录制时长
	public static HashMap<String, String> stopMediaRecorder() {
		if (recorder != null) {
			try {
				recorder.stop();// 停止录制
				endRecTime = System.currentTimeMillis();// 结束录制时间
			} finally {
				recorder.reset();
				recorder.release();
				recorder = null;
			}
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("path", audioPathString);
		// Elapsed milliseconds, e.g. a start at 1000 and a stop at 4500 give "3500"; with no
		// running recorder it returns the last stored values.
		map.put("time", (endRecTime - startRecTime) + "");
		return map;
	}
}

/*
 * Lazily creates a single TextToSpeech engine on the application context and queues utterances on
 * it. The engine switches to Chinese once its asynchronous initialization reports success.
 */
package com.valritia.productions.gardenworld.maas.utils;

import android.speech.tts.TextToSpeech;

import com.valritia.productions.gardenworld.maas.BaseApplication;

import java.util.Locale;

/**
 * 中文语音播报(单例)
 */
public class TextToSpeechUtil implements TextToSpeech.OnInitListener {

	private static TextToSpeechUtil instance;
	private final TextToSpeech tts;

	private TextToSpeechUtil() {
		// Passing this as the listener means onInit runs later, so play() calls made before then
		// reach an engine that is not ready.
		tts = new TextToSpeech(BaseApplication.getInstance(), this);
	}

	public static synchronized TextToSpeechUtil getInstance() {
		if (instance == null) {
			instance = new TextToSpeechUtil();
		}
		return instance;
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.CHINA);
		}
	}

	/** 依次排队播报 */
	public void play(String text) {
		// QUEUE_ADD appends instead of interrupting; the text doubles as the utterance id, so
		// identical texts share an id.
		tts.speak(text, TextToSpeech.QUEUE_ADD, null, text);
	}
}

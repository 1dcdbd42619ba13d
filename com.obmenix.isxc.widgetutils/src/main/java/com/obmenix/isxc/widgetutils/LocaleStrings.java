/*
 * Builds, once when the class loads, a read-only table from locale keys such as "fr_FR" to display
 * names taken from Messages.
 */
package com.obmenix.isxc.widgetutils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class LocaleStrings 
{
	
	public static final Map<String, String> LANG_MAP;
	
	static 
	{
		final Map<String, String> langMap = new HashMap<String,String>();
		
		langMap.put("en_US", Messages.languageEnglish);
		langMap.put("en_METRIC", Messages.languageEnglishMetric);
		// en_GB reuses the metric English label, so two keys map to the same display name.
		langMap.put("en_GB", Messages.languageEnglishMetric);
		langMap.put("fr_FR", Messages.languageFrench);
		langMap.put("de_DE", Messages.languageGerman);
		langMap.put("it_IT", Messages.languageItalian);
		langMap.put("ja_JP", Messages.languageJapanese);
		langMap.put("ko_KR", Messages.languageKorean);
		langMap.put("pt_BR", Messages.languagePortugueseBr);
		langMap.put("ru_RU", Messages.lanugageRussian);
		langMap.put("zh_CN", Messages.languageSimplifiedChinese);
		langMap.put("es_ES", Messages.languageSpanish);
		
		// Unmodifiable view: put or remove on LANG_MAP throws UnsupportedOperationException.
		LANG_MAP = Collections.unmodifiableMap(langMap);
	}
	
}

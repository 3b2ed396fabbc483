package com.zenvolio.service.settings.views;

import com.zenvolio.service.util.widget.TextFormatter;

import java.util.Locale;

/**
 * TextFormatter for displaying locale language name in its own language.
 *
 */
class LocaleNameFormatter implements TextFormatter {
    final LanguageSettingsFragment fragment;

    LocaleNameFormatter(LanguageSettingsFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public String format(Object obj){
        return getLanguageName((Locale) obj);
    }

    /**
     * Returns the locale's language name in its own locale.
     *
     * @param locale locale to get language name for
     * @return language name of locale in locale's language
     */
    public String getLanguageName(Locale locale){
        return locale.getDisplayLanguage(locale);
    }
}

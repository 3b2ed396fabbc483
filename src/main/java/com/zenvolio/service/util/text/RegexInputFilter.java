/*
 * Accepts a text edit only if the resulting text matches the regex or is a prefix that could still
 * match; otherwise the replaced span is returned, so the old text stays.
 */
package com.zenvolio.service.util.text;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * InputFilter that allows input that matches a particular regex
 */
public class RegexInputFilter implements InputFilter {

	private static final String FILTER_NAME = "b";
	private Pattern pattern;
	
	public RegexInputFilter(String regex){
		this(Pattern.compile(regex));
	}
	
	public RegexInputFilter(Pattern pattern){
		if (pattern == null){
			throw new IllegalArgumentException(FILTER_NAME + " requires a regex.");
		}
		this.pattern = pattern;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Empty input, as in a deletion, is accepted without testing the pattern.
		if (end == 0){
			return "";
		}
		
		String result = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
		Matcher matcher = pattern.matcher(result);
		
		// hitEnd lets partial input through: for the pattern \d{3}, the text "12" passes.
		if (matcher.matches() || matcher.hitEnd()){
			return null;
		} else {
			return dest.subSequence(dstart, dend);
		}
	}
	
	public boolean matchesPattern(String s){
		return pattern.matcher(s).matches();
	}

}

package de.quavinex.bluetooth1st.pdf;

import de.quavinex.bluetooth1st.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

/**
 * Fills an HTML template by replacing its #@...@# tags with values from a listener.
 */
public class ReportGenerator{
private String            template;

	public ReportGenerator(String zTemplate){
        this.template = zTemplate;
    }

    //
    // All tags are enclosed in #@ ... @# symbols.
    //
    public ReportGenerator(InputStream htmlTemplate) throws Exception{
        StringBuilder sb = new StringBuilder();
        // readLine drops line breaks, so the template lines are joined with no separator.
        BufferedReader bufReader = new BufferedReader(new InputStreamReader(htmlTemplate, "UTF-8"));
        try {
            String line;
            while ((line = bufReader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            bufReader.close();
        }

        template = sb.toString();
        // &nbsp; is turned into the numeric form &#160; before the national characters are
        // converted.
        template = template.replace("&nbsp;", "&#160;");
        template = Util.ConvertNationalCharsInHTML(template);
    }

    //
    // Replaces each #@prefix(name)suffix@# tag by prefix, the listener's value for name and suffix.
    // A tag whose value is empty is left out.
    //
    public StringReader processMemEntry(ReportGenerationListener listener) {
        String str;
        StringBuilder sb = new StringBuilder();
        int tt, t, tte;
        String key, v1, v2;
        int pos1, pos2;
        // t holds the index of the last processed closing "@#" (-2 before the first tag). Text
        // between tags is copied from t + 2.
        t = -2;
        pos2 = template.indexOf("#@");
        while(pos2 >= 0) {
            pos1 = template.indexOf("@#", pos2);
            // An opening "#@" with no closing "@#" ends processing.
            if (pos1 < 0) break;
            sb.append(template.substring(t + 2, pos2));
            str = template.substring(pos2 + 2, pos1);
            key = "";
            v2 = "";
            tt = -1;
            tte = -1;
            int si = 0;
            while(si < str.length()) {
                v1 = str.substring(si, si + 1);
                // A backslash escapes the next character, which goes into key literally and is
                // never treated as a parenthesis. A trailing backslash is kept as an ordinary
                // character.
                if (v1.equals("\\") && si < str.length() - 1) {
                    key = key + str.substring(si + 1, si + 2); // escaped character is taken as is
                    si++;
                } else {
                    int len = key.length();
                    if (v1.equals("(") && tt < 0) tt = len; // only 1st is considered
                    if (v1.equals(")")) tte = len; // position of closing
                    // v2 collects only the characters between the first "(" and the first ")". For
                    // example, "<b>(photo1desc)</b>" gives the name "photo1desc", the prefix "<b>"
                    // and the suffix "</b>".
                    if (tt >= 0 && len > tt && (tte < 0 || len < tte))
                        v2 += v1;
                    key = key + v1;
                }
                si++;
            }
            // tte marks the last ")", and the suffix starts after it. A tag with no name, or an
            // empty name, stops processing.
            if (tt >= 0 && tte > tt)
                if (v2.length() != 0) {
                    str = key.substring(tte + 1);
                    v2 = listener.transform(v2);
                    if (v2 != null && !v2.trim().isEmpty()) {
                        sb.append(key.substring(0, tt));
                        sb.append(v2.trim());
                        sb.append(str);
                    }
                } else {
                    t = pos2 - 2;
                    break;
                }
            else {
                t = pos2 - 2;
                break;
            }
            pos2 = template.indexOf("#@", pos1);
            t = (pos1 > 0) ? pos1 : t;
        }
		sb.append(template.substring(t + 2));
        return new StringReader(sb.toString());
    }

}

package de.quavinex.bluetooth1st.pm.objects;

import de.quavinex.bluetooth1st.pm.PmTree;
import de.quavinex.bluetooth1st.pm.encoders.CharEncoder;
import de.quavinex.bluetooth1st.pm.encoders.Ibm850Encoder;
import de.quavinex.bluetooth1st.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PmTreeParser {
    BufferedInputStream input;

    public PmTreeParser(File file) throws FileNotFoundException {
        FileInputStream fins = new FileInputStream(file);
        // Buffer is a little larger than the mark limit used while scanning a line
        input = new BufferedInputStream(fins, 5010);
    }
    public PmTree parse() throws IOException {
        try {
        input.mark(5000);
        // One byte is read before the loop, which is why bytesCounted starts at 1.
        int current = input.read();
        CharEncoder encoder = new Ibm850Encoder();
        // Here is where we save the parsed values
        ArrayList<Map<Integer, String>> entries = new ArrayList<>();
        ArrayList<String> entryTexts = new ArrayList<>();
        String header = null;

        // buffer has what the last read byte was
        int buffer = -1;
        // bytesCounted counts how many bytes happened since the last readline.
        int bytesCounted = 1;
        // first line will be the header
        boolean header_coming = true;
        while(current != -1) {
            // Because we want to read a file line by line, we wait until we have read a whole line
            if (current == '\n' && buffer == '\r') {
                // Reset to mark and read the line, since we know it is +2 bytes in length: \r and \n
                input.reset();

                // Read line, since we know the length here as well
                byte[] line = new byte[bytesCounted-2];
                // bytesCounted includes the '\r' and '\n'. For example, "AB\r\n" counts 4 bytes,
                // so a 2-byte array holds just the text.
                input.read(line);

                // Process the line.
                if(header_coming) {
                    // The header is decoded whole and is never split into fields.
                    header = encoder.fromByteArray(line, false);
                    header_coming = false;
                } else {
                    Map<Integer, String> temp  =processLine(line, encoder);
                    entries.add(temp);
                    // Adds an empty text for each entry, so that entries and entryTexts stay
                    // index-aligned.
                    entryTexts.add("");
                }

                //Setup ending and start
                input.read();
                current = input.read();
                // Check if it is not at end of file yet
                if(current != -1) {
                    input.mark(5000);
                    buffer = current;
                    bytesCounted = 0;
                } else {
                    buffer = current;
                }
            } else {
                buffer = current;
            }
            current = input.read();
            bytesCounted++;
        }
        // Trailing bytes after the last CRLF are never parsed.
        return new PmTree(header, entries, entryTexts);
        } finally {
            input.close();
        }
    }
    private Map<Integer, String> processLine(byte[] line, CharEncoder encoder) {
        Map<Integer, String> splitTree = new HashMap<>();
        for(int i=0; i<(line.length); i++) {
            String result = encoder.fromByteArray(line, false);
            // A line may hold several fields separated by NUL, CR or LF. Each field has the form
            // "number,text"; for example, "12, Foo" stores "Foo".
            String[] bits = result.split("[\0\r\n]+");
            for(String b: bits) {
                b = b.trim();
                if(!b.isEmpty()) {
                    int idx = b.indexOf(",");
                    // The comma must have at least one char before it and at least one after it.
                    if(idx < 1 || idx >= (b.length()-1)) {
                        continue;
                    }
                    String firstPart = b.substring(0, idx);
                    String secondPart = b.substring(idx+1).trim();
                    // Don't do anything if this is empty
                    if(!secondPart.isEmpty()) {
                        Integer part1 = Util.getIntFromString(firstPart, true, -1);
                        // Only keys from 1 to 1000 are kept.
                        if(part1 < 1 || part1 > 1000) {
                            continue;
                        }
                        // For a duplicate key, the later field overwrites the earlier one. An
                        // empty line yields an empty map.
                        splitTree.put(part1, secondPart);
                    }
                }
            }
        }
        return splitTree;
    }
}

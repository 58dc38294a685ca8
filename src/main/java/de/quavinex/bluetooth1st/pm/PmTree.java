package de.quavinex.bluetooth1st.pm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

// Baum ohne Kategorienamen, jede Gruppe als Map mit int <- String
public class PmTree implements Serializable {
    // Der Kopf und die Liste der Gruppen
    private String header;
    private ArrayList<Map<Integer, String>> groups = new ArrayList<>();
    // Testnummern, eine je Gruppe
    private ArrayList<String> testNumbers = new ArrayList<>();

    /**
     * The lists are kept, not copied, so later changes by the caller show through. testNumbers
     * needs at least getCount() entries, or getTestNumber throws.
     */
    public PmTree(String header, ArrayList<Map<Integer, String>> groups, ArrayList<String> testNumbers) {
        this.header = header;
        this.groups = groups;
        this.testNumbers = testNumbers;
    }

    public int getCount(){return this.groups.size();}
    public Map<Integer, String> getGroup(int position){return this.groups.get(position);}
    public String getHeader(){return header;}
    public String getTestNumber(int groupPosition){return this.testNumbers.get(groupPosition);}
}

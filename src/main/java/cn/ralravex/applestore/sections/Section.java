package cn.ralravex.applestore.sections;

/**
 * Pairs a section value with a position value. SectionedAdapter stores -1 as the first value for
 * header rows.
 */
public class Section {

    private int section;

    private int position;

    public Section(int section, int position) {
        this.section = section;
        this.position = position;
    }

    public int getSection() {
        return section;
    }

    public int getPosition() {
        return position;
    }
}

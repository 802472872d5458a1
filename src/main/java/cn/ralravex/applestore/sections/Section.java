package cn.ralravex.applestore.sections;

/**
 * Pairs a row's index within its section with the section's index. SectionedAdapter stores -1 as
 * the child index for header rows.
 */
public class Section {

    private int childIndex;

    private int sectionIndex;

    public Section(int childIndex, int sectionIndex) {
        this.childIndex = childIndex;
        this.sectionIndex = sectionIndex;
    }

    public int getChildIndex() {
        return childIndex;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }
}

/*
 * The kinds of DBF input the importer reads, each with a display alias.
 */
package operations.importing;

public enum FileType {
    HEKTOMETROVNIKY("Hectometrics"),
    STANICE("Stations"),
    NADUSEK("Tudu -> Tdnu");

    private final String alias;

    FileType(String alias) {
        this.alias = alias;
    }

    @Override
    public String toString() {
        return alias;
    }
}

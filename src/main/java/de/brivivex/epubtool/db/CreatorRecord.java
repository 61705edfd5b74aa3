/*
 * Holds one creators row: the database id plus name, role and file-as. The DcCreator constructor
 * copies the three text fields and leaves id at 0, because the table assigns the id on insert.
 */
package de.brivivex.epubtool.db;

import de.brivivex.epubtool.metadata.DcCreator;

public class CreatorRecord {

    private int id;
    private String name;
    private String role;
    private String fileAs;

    public CreatorRecord(int id, String name, String role, String fileAs) {
        this.id = id;
        this.name = name;
        this.role = role;
        this.fileAs = fileAs;
    }

    public CreatorRecord(DcCreator dcCreator) {
        this.name = dcCreator.name;
        this.role = dcCreator.role;
        this.fileAs = dcCreator.fileAs;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getFileAs() {
        return fileAs;
    }
}
